package com.quavora.manager.service;

import com.quavora.manager.entity.CoreHomepageDesign;
import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.base.RetVo;

import java.util.Map;

/**
 * Service for homepage designs, each identified by an id and an objcode, with its layout stored as
 * a separate content string.
 */
public interface CoreHomepageDesignService extends BaseService<CoreHomepageDesign> {

	CoreHomepageDesign findEntityById(String id) throws Exception;

	CoreHomepageDesign findEntityByObjcode(String objcode) throws Exception;

	/**
	 * The id is passed alongside the objcode so that a record being edited can keep its own code.
	 */
	boolean existObjcode(String objcode, String id) throws Exception;

	String findHomepageContentById(String id) throws Exception;

	int modifyHomepageContentById(Map<String, Object> params) throws Exception;

	/**
	 * Returns the id of a homepage under the given menu that the current user holds rights to, not
	 * the design entity itself.
	 */
	String getCurrentUserHomepageId(String menuId) throws Exception; // 返回当前用户拥有权限的首页数据id

	/**
	 * 获取首页可用模块
	 * 
	 * @Title: getHomepageModules
	 * @return
	 * @throws Exception
	 * @return: RetVo
	 */
	RetVo getHomepageModules() throws Exception;

	/**
	 * Returns a CoreHomepageDesign built from the one passed in.
	 */
	CoreHomepageDesign cloneHomepageDesignEntity(CoreHomepageDesign entity) throws Exception;
}
