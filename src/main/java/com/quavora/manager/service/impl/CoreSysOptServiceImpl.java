/*
 * Maintains platform settings that have a default row plus optional per-organization override
 * rows, and resolves the active UI theme. modify writes either the default row or the org's
 * override, logs the change, and evicts all of configCache so that cached findbyid lookups are
 * reloaded. findTheme picks a theme id from the user's personal data or from the org setting. It
 * then returns the matching entry from the JSON theme list stored with that setting. removetheme
 * refuses while a theme is still referenced and otherwise saves the entity through modify.
 */
package com.quavora.manager.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.ImmutableMap;
import com.quavora.manager.entity.CoreSysOpt;
import com.quavora.manager.entity.CoreSysOptMx;
import com.quavora.manager.mapper.CoreSysOptMapper;
import com.quavora.manager.mapper.CoreSysOptMxMapper;
import com.quavora.manager.service.CoreSysOptService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.CoreUserPdata;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.license.LicenseService;
import com.quavora.z1.core.security.service.CoreUserPdataService;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@CacheConfig(cacheNames = "configCache")
@Service
public class CoreSysOptServiceImpl extends BaseServiceImpl<CoreSysOpt> implements CoreSysOptService {
	@Autowired
	CoreSysOptMapper coreSysOptMapper;

	@Autowired
	CoreSysOptMxMapper coreSysOptMapperMx;
	
	@Autowired
	CoreUserPdataService coreUserPdataService;
	
	/**
	 * UPD_SHIYCJID selects the personal-data entry that holds a user's chosen theme. OPT_RWID is
	 * the setting whose value is the theme id and whose findXtypecByRwid result holds the theme
	 * list.
	 */
	private static final String UPD_SHIYCJID = "BDB8E796652148F49E89D53CE0473E4A";
	private static final String OPT_RWID = "DF64BCDD33324F3DA4A63973E2462391";

	@Override
	@Transactional(rollbackFor = Exception.class)
	@CacheEvict(value="configCache",allEntries=true)
	public int modify(CoreSysOpt entity) throws Exception {
		// An org id is required because it decides which row is written.
		if (StringUtils.isBlank(entity.getORGID())) {
			throw new Exception("机构id是空");
		}
		// The license check runs before any write, so a failing check leaves the database
		// untouched.
		LicenseService.checkModifySysOpt(entity);
		String orgId = entity.getORGID();
		String optId = entity.getRWID();
		int i = 0;
		// The hard-coded default org edits the base row directly, which stays shared. Any other
		// org gets its own override row, matched by ORGID and SYSOPTID.
		if("9C876276D8884BFF94DF343E2A4EED7D".equals(orgId)){//默认机构
			i=coreSysOptMapper.updateByPrimaryKeySelective(entity);
			dolog(entity,orgId);
		}else{//定制机构
			List<CoreSysOptMx> optMxs = coreSysOptMapperMx.selectList(ImmutableMap.of("ORGID",orgId, "SYSOPTID", optId));
			// With no override yet, a new row with a fresh UUID is inserted, copying value, sort
			// and XTYPE_CV and pointing SYSOPTID at the base setting's RWID.
			if(optMxs.size()==0){
				//新增定制机构设置
				CoreSysOptMx opt = new CoreSysOptMx();
				opt.setRWID(UtilServiceImpl.getUUID());
				opt.setORGID(orgId);
				opt.setV(entity.getV());
				opt.setSYS_SORT(entity.getSYS_SORT());
				opt.setSYSOPTID(entity.getRWID());
				opt.setSYS_CREATETIME(new Date());
				opt.setSYS_CREATOR(Context.getInstance().securityService.getCurrentUser().getId());
				opt.setXTYPE_CV(entity.getXTYPE_CV());
				i=coreSysOptMapperMx.insertSelective(opt);
				dolog(entity,orgId);
			}else if(optMxs.size()==1) {
				//更新定制机构设置
				CoreSysOptMx opt = optMxs.get(0);
				// With exactly one override, only value, XTYPE_CV and the modifier fields change,
				// and the creation data and sort stay as they were.
				opt.setV(entity.getV());
				opt.setSYS_MODIFYBY(Context.getInstance().securityService.getCurrentUser().getId());
				opt.setSYS_MODIFYTIME(new Date());
				opt.setXTYPE_CV(entity.getXTYPE_CV());
				i =coreSysOptMapperMx.updateByPrimaryKeySelective(opt);
				dolog(entity,orgId);
			}else {
				// More than one override for the same org and setting cannot be resolved, so the
				// save is refused and the transaction rolls back.
				throw new Exception("无法获取机构个性平台设置");
			}
		}
		// i is the row count reported by whichever mapper insert or update ran.
		return i;

	}

	

	/**
	 * Builds a Chinese description of the change and writes it through the context's log service.
	 */
	private void dolog(CoreSysOpt entity,String orgId){
		StringBuffer miaos = new StringBuffer("修改平台设置信息：");
		// When both V and XTYPE_CV are present, V is cleared on the passed entity so the message
		// shows XTYPE_CV. The caller's object is changed after it has been saved.
		if(entity.getV()!=null && entity.getXTYPE_CV()!=null){
			entity.setV(null);
		}
		if("9C876276D8884BFF94DF343E2A4EED7D".equals(orgId)){//默认机构
			miaos.append("通用机构设置选项【"+entity.getTITLE()+"】的值改为："+(entity.getV()==null?entity.getXTYPE_CV():entity.getV()));
		}else{//定制机构
			miaos.append("机构id为【"+orgId+"】设置选项【"+entity.getTITLE()+"】的值改为："+(entity.getV()==null?entity.getXTYPE_CV():entity.getV()));
		}
		// A failed log write is recorded as a second entry with level 3, and if that also fails
		// the error is only printed. Logging therefore never aborts modify.
		try {
			Context.getInstance().logService.log(miaos.toString(), "平台设置", "平台设置", (short) 1);
		} catch (Exception e) {
			try {
				Context.getInstance().logService.log("记录平台设置修改信息出错：" + e.getMessage(), "平台设置", "平台设置", (short) 3);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Results are cached under orgid concatenated with optid, but only when orgid is non-blank. A
	 * blank orgid is resolved to the current user's org on every call and is not cached.
	 */
	@Override
	@Cacheable(key="#orgid+#optid", condition="T(org.apache.commons.lang3.StringUtils).isNotBlank(#orgid)")
	public String findbyid(String orgid, String optid) {
		if(StringUtils.isBlank(orgid)) {
			orgid=Context.getInstance().securityService.getCurrentUser().getCurrentOrgId();
		}
		return coreSysOptMapper.selectByid(orgid, optid);
	}

	@Override
	public String findXtypecByRwid(String orgid, String optid){
		return coreSysOptMapper.selectXtypecByRwid(orgid, optid);
	}

	@Override
	public String findRealXtypecByRwid(String orgid,String optid){
		return coreSysOptMapper.selectrRealtypecByRwid(orgid, optid);
	}

	@Override
	public String findTheme() throws Exception {
		String orgid;
		String themeId;
		UserVo uservo = Context.getInstance().securityService.getCurrentUser();
		// Without a logged-in user, the org comes from the session attribute orgid, falling back
		// to the default org.
		if(null == uservo) {
			orgid = (String)Context.getInstance().securityService.getCurrentSession().getAttribute("orgid");
			if(StringUtils.isBlank(orgid)) {
				orgid = "9C876276D8884BFF94DF343E2A4EED7D";
			}
			themeId = coreSysOptMapper.selectByid(orgid,OPT_RWID);
		}else {
			orgid = uservo.getCurrentOrgId();
			List<CoreUserPdata> userPdatasList = coreUserPdataService.findListByUidAndUpdId(UPD_SHIYCJID, Context.getInstance().securityService.getCurrentUser().getId());
			// A theme saved in the user's personal data wins, using the first entry, and otherwise
			// the org setting value is used.
			if(userPdatasList.size() > 0) {
				themeId = userPdatasList.get(0).getUPD_CONTENT();
			}else {
				themeId = coreSysOptMapper.selectByid(orgid,OPT_RWID);
			}
		}
		// A missing theme id returns null before the theme list is even loaded.
		if(StringUtils.isBlank(themeId)) {
			return null;
		}
		String themes = findXtypecByRwid(orgid, OPT_RWID); 
		// The setting's list text is parsed as a JSON array of objects, and a null parse result
		// returns null.
		List<Map<String, Object>> themsList = JSONObject.parseObject(themes, new TypeReference<List<Map<String, Object>>>(){});
		if(themsList == null) {
			return null;
		}
		for(Map<String, Object> theme : themsList) {
			// A match needs the entry's id to equal themeId as a string. The first match is
			// returned re-serialized as JSON, and no match returns null.
			if(themeId.equals(theme.get("id"))) {
				JSONObject json = new JSONObject(theme);
				return  json.toJSONString(); 
			}
		}
		return null;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void removetheme(Map<String,Object> params) throws Exception {
		String themeId = (String)params.get("id");
		// A blank id skips the reference checks and only saves the entity taken from params.
		if(StringUtils.isBlank(themeId)) {
			modify(JSON.toJavaObject((JSONObject)params.get("entity"), CoreSysOpt.class));
		}else {
			String errorMsg = "用户已经使用了该主题，不能删除！";
			// The theme cannot be removed while any user personal data or any setting value still
			// refers to it. Both checks throw the same message, and nothing is saved.
			int i = coreUserPdataService.findCountByCommet(themeId);
			if(i > 0) {
				throw new Exception(errorMsg);
			}
			i = coreSysOptMapper.selectCountByV(themeId);
			if(i > 0) {
				throw new Exception(errorMsg);
			}
			Object vObject=params.get("entity");
			modify(JSON.toJavaObject((JSONObject)vObject, CoreSysOpt.class));
		}
	}
}
