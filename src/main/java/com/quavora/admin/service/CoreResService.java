/*
 * Contract for resource maintenance on top of BaseService: menu data and menu tree queries, lookup
 * by id list, listing of system/project roots, unit-aware removal, and generation of button
 * resources from a page model.
 */
package com.quavora.admin.service;

import java.util.List;
import java.util.Map;

import com.quavora.admin.entity.CoreRes;
import com.quavora.z1.core.base.BaseService;

/**
 * 资源（CORE_RES）服务：系统/项目、菜单、功能
 */
public interface CoreResService extends BaseService<CoreRes> {

	/**
	 * 删除菜单或项目。界面所选单位 SELORGID 不是资源所属单位时，只取消该单位下的使用（CORE_RES_MX）；
	 * 否则删除资源及其按钮权限、单位明细与授权。有其他下级时拒绝删除。
	 */
	int removeById(CoreRes res) throws Exception;

	/** 菜单数据：orgid（单位）、RWID、RELE_RES_ID */
	List<CoreRes> findMenuData(Map<String, Object> params);

	/** 版本打包可选的菜单树（系统/项目与菜单） */
	List<CoreRes> findMenuLinkModel(Map<String, Object> params);

	/**
	 * Resources with the given ids; null or blank ids yield no rows.
	 */
	List<CoreRes> findByIds(List<String> ids);

	/** 系统/项目 */
	List<CoreRes> findSystem();

	/**
	 * 按页面模型中的权限（$.items[xtype='Right'][0].rights）生成菜单下的按钮权限资源；
	 * 参数 MODELID（页面模型）、FUNCTIONID（功能）、MENUID（菜单），至少其一。
	 */
	void doPageModelRights(Map<String, Object> params);
}
