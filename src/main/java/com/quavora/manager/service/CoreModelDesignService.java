/*
 * Contract for model designs held as JSON. Besides the BaseService operations it covers formula
 * help text and checks, and turning a model entity or raw source into processed JSON. It also
 * covers lookup by model code, copying, versioning through commit, rollback and a paged log, edit
 * locking, and extracting the rights-related JSON of a model or a menu.
 */
package com.quavora.manager.service;

import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.entity.CoreModelDesign;
import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;

import java.util.Map;

public interface CoreModelDesignService extends BaseService<CoreModelDesign> {
	public String findFormulaDesc() throws Exception;

	public void cleanAll(String modelId) throws Exception;

	/**
	 * Unlike checkSqlFormula it declares no checked exception, so the outcome of the check comes
	 * back inside the RetVo; the map supplies context for the expression.
	 */
	public RetVo checkFormula(String expr, Map<String, Object> map);

	public String findFormulaDescEx() throws Exception;

	public String processModel(CoreModelDesign model) throws Exception;

	public String processModel(String source) throws Exception;

	public String findQueryFormulaSqlHit() throws Exception;

	public RetVo checkSqlFormula(String expr, Map<String, Object> map) throws Exception;

	public CoreModelDesign findModelByCode(String mbid) throws Exception;

	public void copy(CoreModelDesign model) throws Exception;

	public String changeJsonId(String json) throws Exception;

	/**
	 * designModel selects the stored design JSON; otherwise the model is processed, as with
	 * processModel.
	 */
	public String getJsonByModelId(String modelId, Boolean designModel) throws Exception;

	public String getJsonByModelCode(String mbid, Boolean designModel) throws Exception;

	/**
	 * 核心层中只有首页模块的刷新
	 * 
	 * @param tableName
	 */
	public void refreshParents(String tableName);

	public void commit(CoreModelDesign model, String comment, Integer type) throws Exception;

	public void rollBack(String modelId, String id) throws Exception;

	/**
	 * Returns a RetPageVo, so the log is read as a paged result built from the criteria in the
	 * map.
	 */
	public RetPageVo getLogs(Map<String, Object> map) throws Exception;

	public void lock(String id) throws Exception;

	public void unLock(String id) throws Exception;

	/**
	 * 返回模型中与此功能权限相关的json配置
	 * 
	 * @param modelId
	 * @return
	 */
	public JSONObject getModelJson(String modelId) throws Exception;

	public JSONObject getModelJsonByMenuId(String menuId) throws Exception;

	/**
	 * 处理权限的子权限
	 * 
	 * @param mbjson
	 * @param rwid
	 * @throws Exception
	 */
	public void processRightsByResId(JSONObject mbjson, String rwid) throws Exception;

}
