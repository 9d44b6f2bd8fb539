/*
 * Stores form models as a tree in which each SYS_PARENTS holds the underscore-joined ids from the
 * root down to the row itself. Reads go through ModelDesignCache under two keys per model: the id,
 * and "jsonobject" plus the id. Every method that writes a model evicts both keys. Adds, edits,
 * deletes and rollbacks each call commit, which stores a gzipped JSON snapshot as a
 * CoreModelVersion row. Edit, delete and lock operations first check the lock owner held in SUODYH
 * against the current user. processModel turns stored model JSON into a runtime page by evaluating
 * its Groovy formulas and filling in the current user's rights.
 */
package com.quavora.manager.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quavora.admin.entity.CoreRes;
import com.quavora.admin.entity.CoreRightRes;
import com.quavora.admin.mapper.CoreResMapper;
import com.quavora.admin.service.CoreResService;
import com.quavora.manager.entity.CoreModelDesign;
import com.quavora.manager.entity.CoreModelVersion;
import com.quavora.manager.mapper.CoreModelDesignMapper;
import com.quavora.manager.mapper.CoreModelVersionMapper;
import com.quavora.manager.service.CoreDataSourceService;
import com.quavora.manager.service.CoreModelDesignService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.script.ScriptContext;
import com.quavora.z1.core.security.SecurityServiceImpl;
import com.quavora.z1.core.security.entity.CoreUser;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.exception.NoLoginException;
import com.quavora.z1.core.security.service.CoreUserService;
import com.quavora.z1.core.util.DateUtils;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.SqlExecutor;
import com.quavora.z1.core.util.UtilServiceImpl;
import com.quavora.z1.core.util.WebUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 
 * 表单Service
 *
 */
@Service("CoreModelDesignService")
@Transactional(rollbackFor = Exception.class)
public class CoreModelDesignServiceImpl extends BaseServiceImpl<CoreModelDesign> implements CoreModelDesignService {
	@Autowired
	CoreModelDesignMapper coreModelDesignMapper;
	@Autowired
	CoreModelVersionMapper coreModelVersionMapper;
	@Autowired
	CoreDataSourceService coreDataSourceService;
	@Autowired
	CoreResService coreResService;
	/**
	 * Used only to turn a lock owner's id into a display name for the lock error messages.
	 */
	@Autowired
	CoreUserService coreUserService;
	/**
	 * Used only by getModelJsonByMenuId to find the model bound to a menu.
	 */
	@Autowired
	private CoreResMapper coreResMapper;

	@Override
	public CoreModelDesign addEntity(CoreModelDesign entity) throws Exception {
		// A blank RWID is replaced by a fresh UUID before the tree path is built, because the path
		// ends with this id.
		String rwid = entity.getRWID();
		if (StringUtils.isBlank(rwid)) {
			rwid = UtilServiceImpl.getUUID();
			entity.setRWID(rwid);
		}
		String sysparentid = entity.getSYS_PARENTID();
		// A root's path is just its own id. A child's path is the parent's path plus "_" and its
		// id, so parent "P1_P2" and new id "N" give "P1_P2_N". The parent is read through the
		// cache and must exist.
		if (StringUtils.isBlank(sysparentid)) {
			entity.setSYS_PARENTS(rwid);
		} else {
			CoreModelDesign parentEntity = getCacheEntity(sysparentid);
			entity.setSYS_PARENTS(parentEntity.getSYS_PARENTS() + "_" + rwid);
		}
		// 新建表单不需要设置锁定的情况
		if (StringUtils.isNotBlank(entity.getSUODYH())) {
			entity.setSUODYH(null);
		}

		// The row is inserted before commit, because commit (type 4) re-reads the stored row for
		// the snapshot.
		coreModelDesignMapper.insertSelective(entity);

		commit(entity, "新增模型", 4);
		return entity;
	}

	/**
	 * 根据code查询模型
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	@Override
	public CoreModelDesign findModelByCode(String code) throws Exception {
		// Zero matches return null and one match returns that model. More than one throws, because
		// the page cannot tell which model to show.
		Map<String, Object> queryMap = ImmutableMap.of("OBJCODE", code);
		List<CoreModelDesign> models = coreModelDesignMapper.selectList(queryMap);
		if (models.size() > 1)
			throw new Exception("表单编号[" + code + "]不唯一,导致无法显示页面");
		if (models.size() > 0)
			return models.get(0);
		return null;
	}

	@Cacheable(cacheNames = "ModelDesignCache", key = "#modelId")
	@Transactional(propagation = Propagation.REQUIRED)
	@Override
	public CoreModelDesign getEntity(String modelId) throws Exception {
		return super.getEntity(modelId);
	}

	@Cacheable(cacheNames = "ModelDesignCache", key = "'jsonobject'+#modelId")
	@Transactional(propagation = Propagation.REQUIRED)
	@Override
	public JSONObject getModelJson(String modelId) throws Exception {
		// Reads the entity through getCacheEntity, so the entity cache is used, and then caches
		// the parsed JSON under its own key.
		CoreModelDesign model = this.getCacheEntity(modelId);
		return model.getJsonObject();
	}

	private CoreModelDesign getCacheEntity(String modelId) throws Exception {
		// Fetches this service from the context instead of calling this.getEntity directly, so the
		// call can go through the Spring bean where the @Cacheable on getEntity applies.
		return Context.getInstance().getBean(CoreModelDesignService.class).getEntity(modelId);
	}

	@Caching(evict = { @CacheEvict(cacheNames = "ModelDesignCache", key = "#modelId"),
			@CacheEvict(cacheNames = "ModelDesignCache", key = "'jsonobject'+#modelId") })
	@Override
	public int removeById(String modelId) throws Exception {
		// Loads straight from the mapper, bypassing the cache, so the lock check and the snapshot
		// use the stored row.
		CoreModelDesign coreModelDesign = coreModelDesignMapper.selectByPrimaryKey(modelId);
		// 删除时的加锁处理
		if (StringUtils.isNotBlank(coreModelDesign.getSUODYH())) {
			UserVo user = Context.getInstance().securityService.getCurrentUser();
			if (!coreModelDesign.getSUODYH().equalsIgnoreCase(user.getId())) {
				CoreUser lockUser = coreUserService.getEntity(coreModelDesign.getSUODYH());
				String userName = coreModelDesign.getSUODYH();
				if (lockUser != null)
					userName = lockUser.getOBJNAME();
				throw new Exception("表单被用户[" + userName + "]锁定,无法删除表单");
			}
		}
		int ret = coreModelDesignMapper.deleteByPrimaryKey(modelId);
		// 记录删除的版本
		commit(coreModelDesign, "删除模型", 3);
		return ret;
	}

	@Caching(evict = { @CacheEvict(cacheNames = "ModelDesignCache", key = "#modelId"),
			@CacheEvict(cacheNames = "ModelDesignCache", key = "'jsonobject'+#modelId") })
	@Override
	public void cleanAll(String modelId) throws Exception {
		// Only RWID and an empty MODELD_VALUE are set. SYS_PARENTID stays null, so modify skips
		// the tree move while still doing its lock check, version commit and rights refresh.
		CoreModelDesign coreModelDesign = new CoreModelDesign();
		coreModelDesign.setRWID(modelId);
		coreModelDesign.setMODELD_VALUE("");
		this.modify(coreModelDesign);

	}

	@Override
	@CacheEvict(cacheNames = "ModelDesignCache", allEntries = true)
	public void refreshParents(String tableName) {
		// Rebuilds SYS_PARENTS and SYS_ISLEAF for every row of the given table from SYS_PARENTID
		// alone. It evicts the whole cache because any cached model's path may change.
		String sql = "SELECT RWID,SYS_PARENTID,SYS_PARENTS,SYS_ISLEAF FROM " + tableName + " ORDER BY SYS_PARENTId";
		SqlExecutor sqlExecutor = Context.getInstance().getBean(SqlExecutor.class);
		List<LinkedHashMap<String, Object>> rs = sqlExecutor.selectJdbc(sql, Maps.newHashMap());
		HashMap<String, LinkedHashMap<String, Object>> rows = new HashMap<>();
		// Rows are indexed by RWID, so setChildParents can reach any parent row by id.
		for (LinkedHashMap<String, Object> m : rs) {
			rows.put((String) m.get("RWID"), m);
		}
		for (String rwid : rows.keySet()) {
			LinkedHashMap<String, Object> val = rows.get(rwid);
			// Each root (blank SYS_PARENTID) restarts its path at its own id and then fills its
			// subtree. For root R, child C and grandchild G the paths become "R", "R_C" and
			// "R_C_G", with SYS_ISLEAF 0, 0 and 1.
			if (StringUtils.isBlank((CharSequence) val.get("SYS_PARENTID"))) {
				val.put("SYS_PARENTS", rwid);
				setChildParents(rwid, rows);
			}
		}
		List<String> sqls = Lists.newArrayList();
		for (String rwid : rows.keySet()) {
			LinkedHashMap<String, Object> row = rows.get(rwid);
			// A blank path is written as SQL NULL, and any other path as a quoted literal. Rows
			// not reachable from a root keep the values they were loaded with.
			String SysParents = "NULL";
			if (StringUtils.isNotBlank((String) row.get("SYS_PARENTS"))) {
				SysParents = "'" + row.get("SYS_PARENTS") + "'";
			}
			sqls.add("UPDATE " + tableName + " SET SYS_PARENTS= " + SysParents + ",SYS_ISLEAF=" + row.get("SYS_ISLEAF")
					+ " WHERE RWID='" + rwid + "'");
		}
		sqlExecutor.execSqlBatchJdbc(sqls.toArray(new String[sqls.size()]));

	}

	/**
	 * Recursively sets each direct child's path to the parent's path plus "_" and the child id,
	 * then descends into that child. It scans every row for each parent and matches parent ids
	 * ignoring case.
	 */
	private void setChildParents(String parentId, HashMap<String, LinkedHashMap<String, Object>> rows) {
		Number isleaf = 1;
		for (String rwid : rows.keySet()) {
			LinkedHashMap<String, Object> val = rows.get(rwid);
			if (parentId.equalsIgnoreCase((String) val.get("SYS_PARENTID"))) {
				isleaf = 0;
				val.put("SYS_PARENTS", rows.get(parentId).get("SYS_PARENTS") + "_" + rwid);
				setChildParents(rwid, rows);
			}
		}
		// 设置叶子节点标志
		rows.get(parentId).put("SYS_ISLEAF", isleaf);
	}

	@Caching(evict = { @CacheEvict(cacheNames = "ModelDesignCache", key = "#entity.RWID"),
			@CacheEvict(cacheNames = "ModelDesignCache", key = "'jsonobject'+#entity.RWID") })
	@Override
	public int modify(CoreModelDesign entity) throws Exception {
		String parentid = entity.getSYS_PARENTID();
		String rwid = entity.getRWID();
		// Reads the current row directly, not through the cache, for both the lock check and the
		// old parent id.
		CoreModelDesign oldentity = super.getEntity(rwid);
		if (StringUtils.isNotBlank(oldentity.getSUODYH())) {
			UserVo user = Context.getInstance().securityService.getCurrentUser();
			if (!oldentity.getSUODYH().equalsIgnoreCase(user.getId())) {
				CoreUser lockUser = coreUserService.getEntity(oldentity.getSUODYH());
				String userName = oldentity.getSUODYH();
				if (lockUser != null)
					userName = lockUser.getOBJNAME();
				throw new Exception("表单被用户[" + userName + "]锁定,无法更新表单");
			}
		}
		// A null old parent counts as "" for the comparison. A null new parent means the tree
		// position is not being changed and skips the move entirely.
		String oldparentid = oldentity.getSYS_PARENTID() == null ? "" : oldentity.getSYS_PARENTID();
		if (!oldparentid.equals(parentid) && parentid != null) {
			// 直接移动到根目录，没下SYS_PARENTS就是自身，如果移动到某个父节点下，则在父节点的下查找
			if (StringUtils.isBlank(parentid)) {
				entity.setSYS_PARENTS(rwid);
			} else {
				CoreModelDesign pentity = super.getEntity(parentid);
				entity.setSYS_PARENTS(pentity.getSYS_PARENTS() + "_" + rwid);
			}
			Map<String, Object> map = new HashMap<>(1);// 查询所有节点，其中SYS_PARENTS含当前节点的为子孙节点
			// Loads every model and treats as descendants those whose SYS_PARENTS contains the
			// moved id. The moved node itself is excluded because its path is set on the entity.
			List<CoreModelDesign> dataList = super.findList(map);
			for (CoreModelDesign temp : dataList) {
				if (temp.getRWID().equals(rwid) || !StringUtils.contains(temp.getSYS_PARENTS(), rwid))// 不比对自己和非子孙节点
				{
					continue;
				}
				String sysParents = temp.getSYS_PARENTS();
				int position = sysParents.indexOf(rwid);
				// Keeps the part of the path after the moved id (32 characters are skipped from
				// where the id starts) and puts the node's new path in front. So "root_X_D"
				// becomes "newParentPath_X_D" when X is moved. Each descendant is written right
				// away.
				sysParents = entity.getSYS_PARENTS() + sysParents.substring(position + 32, sysParents.length());
				temp.setSYS_PARENTS(sysParents);
				coreModelDesignMapper.updateByPrimaryKeySelective(temp);
			}
		}
		int ret = super.modify(entity);
		String commitDesc;
		if (StringUtils.isNotBlank(entity.getCOMMIT_DESC()))
			commitDesc = entity.getCOMMIT_DESC();
		else
			commitDesc = "模型修改";
		// rollBack puts "表单回滚到" into COMMIT_DESC, so a rollback is recorded as version type 2 and
		// any other edit as type 1.
		if (commitDesc.contains("表单回滚到"))
			commit(entity, commitDesc, 2);
		else
			commit(entity, commitDesc, 1);

		// After saving, asks CoreResService to recompute the page rights tied to this model id.
		doRights(entity);
		this.doCheckVaild(entity.getRWID());
		return ret;
	}

	private void doRights(CoreModelDesign entity) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("MODELID", entity.getRWID());
		coreResService.doPageModelRights(map);

	}

	private void doCheckVaild(String pageId) throws Exception {
	}

	@Override
	public int removeByIds(List<String> ids) throws Exception {
		// Ids are handled in order, and the first id that still has children throws. Ids removed
		// before it are rolled back only through the class-level rollbackFor, when this call runs
		// inside that transaction.
		for (String id : ids) {
			int count = coreModelDesignMapper.selectChildCountByPid(id);
			if (count > 0)
				throw new Exception("选择的记录包包含有子节点，请先删除子节点再删除父节点！");
			// Goes through the bean so removeById's cache evictions and lock check apply to each
			// id.
			Context.getInstance().getBean(CoreModelDesignService.class).removeById(id);
		}
		// Returns 0 whatever was deleted.
		return 0;
	}

	@Transactional(propagation = Propagation.REQUIRED)
	@Override
	public String findFormulaDesc() throws Exception {
		// Reads ScriptDesc.json from the "scriptutil" classpath directory through the configured
		// file system. That resource must resolve to a real path.
		String path = this.getClass().getClassLoader().getResource("scriptutil").getPath();
		String filePath = path + File.separator + "ScriptDesc.json";
		String json = Context.getInstance().fileSystemService.getFileSystem().readFileToString(filePath);
		return json;
	}


	@Transactional(propagation = Propagation.REQUIRED)
	@Override
	public String findFormulaDescEx() throws Exception {
		// Same lookup as findFormulaDesc, but it reads ScriptDesc1.json.
		String path = this.getClass().getClassLoader().getResource("scriptutil").getPath();
		String filePath = path + File.separator + "ScriptDesc1.json";
		String json = Context.getInstance().fileSystemService.getFileSystem().readFileToString(filePath);
		return json;
	}

	@Transactional(propagation = Propagation.REQUIRED)
	@Override
	public String findQueryFormulaSqlHit() throws Exception {
		// Same lookup, but it reads SqlHit.json.
		String path = this.getClass().getClassLoader().getResource("scriptutil").getPath();
		String filePath = path + File.separator + "SqlHit.json";
		String json = Context.getInstance().fileSystemService.getFileSystem().readFileToString(filePath);
		return json;
	}

	@Transactional(propagation = Propagation.REQUIRED)
	@Override
	public RetVo checkFormula(String formula, Map<String, Object> variables) {
		try {
			// Marks the session with CHECK_FORMULA before evaluation; nothing in this method
			// clears it.
			Context.getInstance().securityService.setSessionAttribute("CHECK_FORMULA", true);
			ScriptContext cxt = new ScriptContext();
			// The ScriptContext gets a copy of the caller's variables, and then itself goes into
			// the caller's map as "cxt", so the caller's map is changed.
			cxt.putAll(variables);
			variables.put("cxt", cxt);
			RetVo ret = Context.getInstance().scriptEngineService.evalGroovyScript(formula, variables);
			// 验证返回值数据类型
			final String returnType = (String) variables.get("returnType");
			if (!CompareReturntype(returnType, ret.getObj())) {
				Object r = ret.getObj();
				throw new Exception("公式的返回的数据类型与要求的类型不一,需要返回 " + returnType + " 类型,当前返回"
						+ (r == null ? "null" : ret.getObj().getClass().toString()));
			}
			return ret;
		} catch (Exception e) {
			// Any failure, including a type mismatch, comes back as an ERROR RetVo carrying the
			// exception message rather than being thrown.
			return RetVo.getNewInstance(RetVo.retstate.ERROR, e.getMessage(), null);
		}
	}

	@Override
	public RetVo checkSqlFormula(String sql, Map<String, Object> params) throws Exception {
		// The SQL text goes into the binding as "__sql" and the script only calls
		// cxt.exceSelectSql with the binding's variables, so the SQL itself is never part of the
		// Groovy source.
		params.put("cxt", new ScriptContext());
		coreDataSourceService.initParams(params);
		params.put("__sql", sql);
		sql = "cxt.exceSelectSql(__sql,getBinding().getVariables())";

		RetVo r = Context.getInstance().scriptEngineService.evalGroovyScript(sql, params);
		return r;
	}

	/**
	 * 判断返回值的类名是否包含要求的类型
	 *
	 * @param requiredType 要求的类型
	 * @param value 返回值
	 * @return 类型是否相符
	 */

	private Boolean CompareReturntype(String requiredType, Object value) {
		// Matches by substring on the class's toString, ignoring case. An Integer gives "CLASS
		// JAVA.LANG.INTEGER", and "integer" is found at index 16, so the result is true. A null
		// value is always false.
		if (value != null) {
			String type = value.getClass().toString();
			return type.toUpperCase().indexOf(requiredType.toUpperCase()) > 0;
		}else {
			return false;
		}
	}

	void processModelJson(JSONObject jsonModelClone) throws Exception {
		// Fills in a missing modelName or modelCode from the stored model. It does nothing without
		// a modelId or when both are already present.
		String modelId = jsonModelClone.getString("modelId");
		
		if (StringUtils.isNotEmpty(modelId) ) {
			if (StringUtils.isNoneEmpty(jsonModelClone.getString("modelName")) && StringUtils.isNoneEmpty(jsonModelClone.getString("modelCode")) ) {
				return;
			}
			CoreModelDesign coreModelDesign = getCacheEntity(modelId);
			if (StringUtils.isEmpty(jsonModelClone.getString("modelName"))) {
				jsonModelClone.put("modelName", coreModelDesign.getOBJNAME());
			}
			if (StringUtils.isEmpty(jsonModelClone.getString("modelCode"))) {
				jsonModelClone.put("modelCode", coreModelDesign.getOBJCODE());
			}
		}
	}

	@Transactional(propagation = Propagation.REQUIRED)
	@Override
	public String processModel(String strJsonModel) throws Exception {
		// A null model string gives null rather than an error.
		if (strJsonModel == null) {
			return null;
		}
		JSONObject jsonModelClone = JSON.parseObject(strJsonModel);
		processModelJson(jsonModelClone);

		Map<String, Object> variables = new HashMap<String, Object>();
		// All formulas share one variables map and one ScriptContext, so a script can see what
		// earlier scripts left in the binding.
		variables.put("cxt", new ScriptContext());// 脚本上下文对象

		// Expects formulas to be an object whose values are objects mapping keys to script text.
		// Each non-blank script is replaced in place by the getObj() of its evaluation.
		JSONObject formulas = (JSONObject) JSONPath.eval(jsonModelClone, "$.formulas[*]");
		if (formulas != null) {
			Iterator<String> it = formulas.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				JSONObject cmpObj = (JSONObject) formulas.get(key);

				if (cmpObj != null) {
					for (String kv : cmpObj.keySet()) {
						if (StringUtils.isNotBlank(kv)) {
							String script = cmpObj.getString(kv);
							if (StringUtils.isNotBlank(script)) {
								RetVo r = Context.getInstance().scriptEngineService.evalGroovyScript(script, variables);
								cmpObj.put(kv, r.getObj());
							}
						}
					}
				}
			}
		}
		// The resource id comes from SecurityServiceImpl.getResid(), and rights are applied to the
		// JSON after the formulas are evaluated.
		String menuId = SecurityServiceImpl.getResid();
		processRightsByResId(jsonModelClone, menuId);
		return jsonModelClone.toString();
	}

	/**
	 * 处理权限按钮
	 *
	 * @param jsonModel
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void processRightsByResId(JSONObject jsonModel, String resId) throws Exception {

		if (jsonModel == null) {
			// With no JSON given, the model is looked up through the menu bound to resId.
			jsonModel = this.getModelJsonByMenuId(resId);
		}

		// Only the first item whose xtype is Right is used, and its rights array is updated in
		// place.
		JSONArray rights = (JSONArray) JSONPath.eval(jsonModel, "$.items[xtype='Right'][0].rights");
		if (rights != null) {
			UserVo user = Context.getInstance().securityService.getCurrentUser();
			if (null == user)
				throw new NoLoginException();
			List<CoreRightRes> rs = user.getRightRes();
			for (int i = 0; i < rights.size(); i++) {
				JSONObject right = (JSONObject) rights.get(i);
				String resid = right.getString("id");
				// A right gets the AUTH_VALUE of a user rights resource whose RES_ID contains both
				// the page's resId and the right's own id. If several match, the last one wins.
				for (CoreRightRes r : rs) {
					String sourceresid = r.getRES_ID();
					if (StringUtils.isNotBlank(sourceresid) && resId != null && sourceresid.contains(resId)
							&& sourceresid.contains(resid)) {
						right.put("value", r.getAUTH_VALUE());
					}
				}
			}
		}

		// 增加ResId
		if (StringUtils.isNotEmpty(resId)) {
			jsonModel.put("__resId", resId);
			UserVo user = Context.getInstance().securityService.getCurrentUser();
			if (null == user)
				throw new NoLoginException();
			// resRights lists the user's resources whose RES_ID contains resId but is not resId
			// itself. Each value is true only when AUTH_VALUE is "1", ignoring case.
			JSONArray rgs = new JSONArray();
			jsonModel.put("resRights", rgs);
			List<CoreRightRes> rs = user.getRightRes();
			for (CoreRightRes r : rs) {
				String sourceresid = r.getRES_ID();
				if (StringUtils.isNotBlank(sourceresid) && resId != null && sourceresid.contains(resId)
						&& !sourceresid.equalsIgnoreCase(resId)) {
					JSONObject obj = new JSONObject();
					obj.put("id", r.getRES_ID());
					obj.put("name", r.getOBJNAME());
					obj.put("value", "1".equalsIgnoreCase(r.getAUTH_VALUE()));
					rgs.add(obj);
				}
			}
		}
	}

	@Override
	public String processModel(CoreModelDesign model) throws Exception {
		// 脚本处理
		return this.processModel(model.getMODELD_VALUE());
	}

	@Override
	public void copy(CoreModelDesign coreModelDesign) throws Exception {
		// The incoming RWID names the source model and is then replaced by a new id. The tree path
		// is built from SYS_PARENTID as in addEntity.
		String copyRwid = coreModelDesign.getRWID();
		String rwid = UtilServiceImpl.getUUID();
		coreModelDesign.setRWID(rwid);
		String sysParentid = coreModelDesign.getSYS_PARENTID();
		if (StringUtils.isBlank(sysParentid)) {
			coreModelDesign.setSYS_PARENTS(rwid);
		} else {
			CoreModelDesign pentity = super.getEntity(sysParentid);
			coreModelDesign.setSYS_PARENTS(pentity.getSYS_PARENTS() + "_" + rwid);
		}
		// 复制模型id处理
		CoreModelDesign copyEntity = super.getEntity(copyRwid);
		if (null == copyEntity) {
			throw new Exception("无法找到复制的源数据");
		}
		String json = copyEntity.getMODELD_VALUE();
		json = this.changeJsonId(json);
		coreModelDesign.setMODELD_VALUE(json);
		coreModelDesign.setSYS_CREATETIME(new Date());
		coreModelDesign.setSYS_CREATOR(Context.getInstance().securityService.getCurrentUser().getId());
		// Unlike addEntity, copying inserts without recording a version.
		coreModelDesignMapper.insertSelective(coreModelDesign);
	}

	/**
	 * 将json转化为jsonObject，再进行json遍历
	 *
	 * @param jsonObject
	 * @param json
	 * @return
	 */
	private String changeId(JSONObject jsonObject, String json) {
		// Recurses through every nested "items" array. Each non-blank component id is replaced
		// everywhere in the JSON text, so references to it elsewhere change to the same new id.
		JSONArray itemObject = jsonObject.getJSONArray("items");
		if (null != itemObject) {
			for (Object tempJsonObject : itemObject) {
				String id = ((JSONObject) tempJsonObject).getString("id");

				if (StringUtils.isNotBlank(id)) {
					String newid = UtilServiceImpl.getUUID();
					// New ids are a UUID with its first character changed to "a", so "3f2..."
					// becomes "af2..." and every new id begins with a letter.
					newid = "a" + newid.substring(1, newid.length());
					json = json.replaceAll(id, newid);
				}
				json = changeId((JSONObject) tempJsonObject, json);
			}
		}
		return json;
	}

	/**
	 * 将json的中id全部重新设置
	 *
	 * @param json
	 * @return
	 * @throws Exception
	 */
	@Override
	public String changeJsonId(String json) throws Exception {
		if (StringUtils.isNotBlank(json)) {
			// The root object's id is renewed first, then all nested item ids. A blank string is
			// returned unchanged.
			JSONObject jsonObject = JSONObject.parseObject(json);
			String id = jsonObject.getString("id");
			if (StringUtils.isNotBlank(id)) {
				String newid = UtilServiceImpl.getUUID();
				newid = "a" + newid.substring(1, newid.length());
				json = json.replaceAll(id, newid);
			}
			json = changeId(jsonObject, json);
		}
		return json;
	}

	@Transactional(propagation = Propagation.REQUIRED)
	@Override
	public String getJsonByModelId(String modelId, Boolean designModel) throws Exception {
		CoreModelDesign model = this.getCacheEntity(modelId);
		String json;
		// Runtime mode returns the processed JSON and design mode returns the raw MODELD_VALUE. A
		// missing model throws in either mode.
		if (model != null && !designModel)
			json = processModel(model);
		else {
			if (model == null)
				throw new Exception("无法获取表单模型数据，请检查参数【modelId】是否正确");
			else {
				json = model.getMODELD_VALUE();
			}
		}
		return json;
	}

	@Transactional(propagation = Propagation.REQUIRED)
	@Override
	public String getJsonByModelCode(String modelCode, Boolean designModel) throws Exception {
		// An unknown code, or design mode, returns "" instead of the raw JSON.
		CoreModelDesign model = findModelByCode(modelCode);
		String ret = "";
		if (model != null && !designModel) {
			// Re-reads by id through the cache, so processing uses the cached entity, not the one
			// from the code query.
			model = this.getCacheEntity(model.getRWID());
			ret = processModel(model);
		}
		return ret;
	}

	@Override
	public void commit(CoreModelDesign coreModelDesign, String desc, Integer type) throws Exception {
		CoreModelVersion version = new CoreModelVersion();
		CoreModelDesign dbcoreModelDesign;
		// 删除时记录已从库中删除的实体本身
		if (type.intValue() == 3) {
			dbcoreModelDesign = coreModelDesign;
		} else {
			dbcoreModelDesign = super.getEntity(coreModelDesign.getRWID());
		}
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		// Needs a servlet request bound to the current thread for the client IP. Called outside a
		// web request, this lookup fails.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();
		version.setRWID(UtilServiceImpl.getUUID());
		// A COMMIT_DESC on the entity overrides the desc passed in.
		if (StringUtils.isNotBlank(coreModelDesign.getCOMMIT_DESC()))
			desc = coreModelDesign.getCOMMIT_DESC();
		version.setBANBMS(desc);
		version.setBANBXW(type);
		version.setBIAODMC(dbcoreModelDesign.getOBJNAME());
		version.setBIAODMXID(dbcoreModelDesign.getRWID());
		// The whole entity is serialized to JSON and gzipped into MOXNR. rollBack reverses this.
		String modelValue = JSON.toJSONString(dbcoreModelDesign);
		String zipmodelValue = FileUitls.gzipStr(modelValue);
		version.setMOXNR(zipmodelValue);
		version.setIP(WebUtils.getRemoteAddr(request));
		version.setSYS_CREATOR(user.getId());
		version.setSYS_CREATETIME(new Date());
		coreModelVersionMapper.insert(version);
	}

	@Override
	@Caching(evict = { @CacheEvict(cacheNames = "ModelDesignCache", key = "#modelId"),
			@CacheEvict(cacheNames = "ModelDesignCache", key = "'jsonobject'+#modelId") })
	public void rollBack(String modelId, String revisionId) throws Exception {
		CoreModelVersion version = coreModelVersionMapper.selectByPrimaryKey(revisionId);
		CoreModelDesign design = this.getEntity(modelId);
		CoreModelDesign versionDesign = null;
		String nr = version.getMOXNR();
		// Content without "DesignerPage" is taken to be gzipped and is unpacked first.
		if (!nr.contains("DesignerPage"))
			nr = FileUitls.unGzipStr(nr);
		Boolean isNew = false;
		// A full entity snapshot is copied property by property onto the current model, or onto a
		// new one when the model was deleted. A bare designer-page snapshot replaces only
		// MODELD_VALUE and needs the model to exist.
		if (StringUtils.isNotBlank(nr) && nr.startsWith("{\"MAINTABLENAME_ZLFW\":\"CORE_MODEL_DESIGN\"")) {
			versionDesign = JSON.parseObject(nr, CoreModelDesign.class);
			if (versionDesign != null && StringUtils.isBlank(versionDesign.getRWID()))
				throw new Exception("错误表单数据格式,无法回滚");
			if (design == null) {
				design = new CoreModelDesign();
				isNew = true;
			}
			BeanUtils.copyProperties(design, versionDesign);
		} else if (StringUtils.isNotBlank(nr) && nr.startsWith("{\"xtype\":\"DesignerPage\"")) {
			if (design == null)
				throw new Exception("错误表单数据格式,无法回滚");
			design.setMODELD_VALUE(nr);
		} else
			throw new Exception("错误表单数据格式,无法回滚");
		// This description makes modify record the change as a rollback (type 2). The date,
		// revision id and old description are kept in it.
		design.setCOMMIT_DESC(
				"表单回滚到:" + DateUtils.format(version.getSYS_CREATETIME()) + "[" + revisionId + "][" + version.getBANBMS() + "]");

		// A deleted model is re-added through addEntity, which clears any lock and rebuilds the
		// tree path.
		if (isNew)
			this.addEntity(design);
		else
			this.modify(design);
	}

	@Override
	public RetPageVo getLogs(Map<String, Object> params) throws Exception {
		// Copies the request's keys onto the column-style keys the version query uses.
		Map<String, Object> param = Maps.newHashMap();
		param.put("BIAODMXID", params.get("modelId"));
		param.put("LIKEPARAM", params.get("likeParam"));
		param.put("BANBXW", params.get("banbxw"));
		// 分页
		param.put("page", params.get("page"));
		param.put("limit", params.get("limit"));
		// 排序
		param.put("FIELD", params.get("FIELD"));
		param.put("ORDER", params.get("ORDER"));
		// 查询值
		param.put("SEARCHVALUE", params.get("SEARCHVALUE"));
		// Pagination from params is set up just before the mapper query, with no other query in
		// between.
		startPage(params);
		return RetPageVo.getNewInstance(RetVo.retstate.OK, null, this.coreModelVersionMapper.selectList(param));
	}

	public void buildFunctionFromPageModel(String modelId) {
		CoreModelDesign design = coreModelDesignMapper.selectByPrimaryKey(modelId);
		String parentStr = design.getSYS_PARENTS();
		// The path includes the model's own id last, so this loop also loads the model itself
		// after its ancestors.
		String[] parentIds = parentStr.split("_");
		for (String id : parentIds) {
			CoreModelDesign parentEntry = coreModelDesignMapper.selectByPrimaryKey(id);

		}
	}

	/**
	 * Builds a CoreRes in memory without saving it. The resource points back to the model through
	 * RELE_RES_ID, and its path follows the same underscore scheme as the models.
	 */
	private CoreRes buildFunctionRes(CoreModelDesign model, CoreRes parentRes) {
		CoreRes res = new CoreRes();
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		String rwid = UtilServiceImpl.getUUID();
		res.setRWID(rwid);
		res.setOBJCODE(model.getOBJCODE());
		res.setOBJNAME(model.getOBJNAME());
		res.setISLOGIN((short) 1);

		res.setRELE_RES_ID(model.getRWID());
		// 按照当前登录用户的组织ID
		res.setORGID(user.getCurrentOrgId());
		res.setVISIBILITY((short) 1);
		// 功能资源
		res.setRES_TYPE("A04536DED47F4716B44B18D2CD3A2521");
		res.setSYS_CREATOR(user.getId());
		res.setSYS_CREATETIME(new Date());
		res.setSYS_ISLEAF(model.getSYS_ISLEAF());

		if (null != parentRes) {
			res.setSYS_PARENTID(parentRes.getRWID());
			res.setSYS_PARENTS(parentRes.getSYS_PARENTS() + "_" + rwid);
		} else
			res.setSYS_PARENTS(rwid);
		return res;
	}

	/**
	 * Builds an unsaved CoreRes from a function resource, copying its code, name and leaf flag and
	 * linking to it through RELE_RES_ID.
	 */
	private CoreRes buildMenuRes(CoreRes funcRes, CoreRes parentRes) {
		CoreRes res = new CoreRes();
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		String rwid = UtilServiceImpl.getUUID();
		res.setRWID(rwid);
		res.setOBJCODE(funcRes.getOBJCODE());
		res.setOBJNAME(funcRes.getOBJNAME());

		res.setRELE_RES_ID(funcRes.getRWID());
		// 按照当前登录用户的组织ID
		res.setORGID(user.getCurrentOrgId());
		res.setVISIBILITY((short) 1);
		// 菜单资源
		res.setRES_TYPE("D0F4A751E3654AB3A714B8A0309D0BCB");
		res.setSYS_CREATOR(user.getId());
		res.setSYS_CREATETIME(new Date());
		res.setSYS_ISLEAF(funcRes.getSYS_ISLEAF());

		if (null != parentRes) {
			res.setSYS_PARENTID(parentRes.getRWID());
			res.setSYS_PARENTS(parentRes.getSYS_PARENTS() + "_" + rwid);
		} else
			res.setSYS_PARENTS(rwid);
		return res;
	}

	@Caching(evict = { @CacheEvict(cacheNames = "ModelDesignCache", key = "#modelId"),
			@CacheEvict(cacheNames = "ModelDesignCache", key = "'jsonobject'+#modelId") })
	@Override
	public void lock(String modelId) throws Exception {
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		CoreModelDesign model = this.getEntity(modelId);
		// Locking fails if anyone already holds the lock, including the current user.
		if (StringUtils.isNotBlank(model.getSUODYH())) {
			if (!model.getSUODYH().equalsIgnoreCase(user.getId())) {
				CoreUser lockUser = coreUserService.getEntity(model.getSUODYH());
				String userName = model.getSUODYH();
				if (lockUser != null)
					userName = lockUser.getOBJNAME();
				throw new Exception("表单被用户[" + userName + "]锁定,无法锁定表单");
			} else
				throw new Exception("表单已锁定,无法重复锁表单");
		}

		// A selective update with only RWID and SUODYH set changes just the lock column.
		CoreModelDesign tmpmodel = new CoreModelDesign();
		tmpmodel.setRWID(model.getRWID());
		tmpmodel.setSUODYH(user.getId());
		coreModelDesignMapper.updateByPrimaryKeySelective(tmpmodel);
	}

	@Caching(evict = { @CacheEvict(cacheNames = "ModelDesignCache", key = "#modelId"),
			@CacheEvict(cacheNames = "ModelDesignCache", key = "'jsonobject'+#modelId") })
	@Override
	public void unLock(String modelId) throws Exception {
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		CoreModelDesign model = this.getEntity(modelId);

		if (StringUtils.isBlank(model.getSUODYH())) {
			throw new Exception("表单未锁定,无需解锁表单");
		}

		// The user with this fixed id can clear any lock, whoever holds it.
		if ("33CE0962586841F9A477020CA6FCFFED".equalsIgnoreCase(user.getId())) {
			model.setSUODYH(null);
			coreModelDesignMapper.updateByPrimaryKey(model);
			return;
		}

		if (StringUtils.isNotBlank(model.getSUODYH()) && !model.getSUODYH().equalsIgnoreCase(user.getId())) {
			CoreUser lockUser = coreUserService.getEntity(model.getSUODYH());
			String userName = model.getSUODYH();
			if (lockUser != null)
				userName = lockUser.getOBJNAME();
			throw new Exception("表单被用户[" + userName + "]锁定,只允许用户[" + userName + "]解锁");
		}
		// The full-row update writes back every column of the loaded model, with SUODYH now null.
		model.setSUODYH(null);
		coreModelDesignMapper.updateByPrimaryKey(model);
	}

	@Override
	public JSONObject getModelJsonByMenuId(String menuId) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("MENUID", menuId);
		// The menu lookup uses a fixed organisation id rather than the current user's.
		map.put("ORGID", "9C876276D8884BFF94DF343E2A4EED7D");
		List<Map<String, Object>> ret = coreResMapper.selectMenuModelValue(map);
		// Only the first matching row's MODELID is used. With no match the result is null.
		if (ret.size() > 0) {
			String modelId = (String) ret.get(0).get("MODELID");
			return this.getModelJson(modelId);
		}
		return null;

	}
}
