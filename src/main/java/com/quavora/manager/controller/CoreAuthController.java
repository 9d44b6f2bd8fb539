/*
 * Spring MVC endpoints under manager/coreroleauth for roles, the users assigned to them,
 * departments, organisations and resource authorizations. Each handler delegates to an injected
 * service and wraps or returns a RetVo or RetPageVo. Query handlers turn request parameters into
 * maps or SQL condition fragments and fill in defaults, while write handlers pass request bodies
 * through. Every write handler carries the same @ResourceCode resource id, as do main and
 * queryDept. queryAuth combines two sources: a resource condition from SqlUtils and a level
 * condition looked up for the current user's role and organisation. The controller keeps no state
 * beyond the injected services.
 */
package com.quavora.manager.controller;

import com.google.common.base.Splitter;
import com.quavora.admin.entity.CoreRightRes;
import com.quavora.admin.service.CoreRoleAuthService;
import com.quavora.manager.service.CoreRightResLevelService;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.BdDept;
import com.quavora.z1.core.security.entity.CoreRole;
import com.quavora.z1.core.security.entity.CoreUserDept;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.permission.ResourceCode;
import com.quavora.z1.core.security.service.CoreDeptService;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.service.CoreRoleService;
import com.quavora.z1.core.security.service.CoreUserDeptService;
import com.quavora.z1.core.security.service.CoreUserService;
import com.quavora.z1.core.util.SqlUtils;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @ClassName: CoreAuthController
 * @Description: 数据权限Controller
 */
@Controller
@RequestMapping("manager/coreroleauth")
public class CoreAuthController {
	@Autowired
	private CoreOrgService coreOrgService;
	@Autowired
	private CoreUserService coreUserService;
	@Autowired
	private CoreDeptService coreDeptService;
	@Autowired
	private CoreRoleService coreRoleService;
	
	@Autowired
	private CoreRoleAuthService coreRoleAuthService;
	@Autowired
	private CoreUserDeptService coreUserDeptService;
	
	@Autowired
	private CoreRightResLevelService coreRightResLevelService; 

	/**
	 * Returns only the view name for the role-authorization page and adds no model data.
	 */
	@ResourceCode(resId="64D83B81B5E845EAA6384A94810A61FF")
	@RequestMapping(value = "/", method = RequestMethod.GET)
	public String main(HttpServletRequest request) {
		return "manager/coreroleauth/main_coreroleauth";
	}
	
	/**
	 * The incoming isallorg value is never used. It becomes true when the current user's role id
	 * equals the fixed role id, compared ignoring case, and false otherwise. The organisation list
	 * is then built from the "root" node and filtered by resid.
	 */
	@Deprecated
	@SuppressWarnings("unlikely-arg-type")
	@ResponseBody
	@RequestMapping(value = "/queryOrgddata", method = RequestMethod.GET)
	public RetVo queryOrgddata(@RequestParam(value="resid",required = false) String resid, @RequestParam(value="isallorg",required = false,defaultValue = "true") Boolean isallorg) {
		if("E555C6219EAD42A69C7DD216528B3F28".equalsIgnoreCase(Context.getInstance().securityService.getCurrentUser().getCurrentRoleId())) {
			isallorg = true ; 
		}else {
			isallorg = false ;
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, "", coreOrgService.findOrglist("root", resid, isallorg));
	}
       
	/**
	 * Blank roleid and keyvalue become null so the lookup can treat them as absent, and a blank
	 * page or limit falls back to the strings "1" and "10". orgid goes through unchanged and may
	 * be null. For example, page="" with no limit yields page "1" and limit "10".
	 */
	@ResponseBody
	@RequestMapping(value = "/queryUser", method = RequestMethod.POST)
	public RetPageVo queryUser(HttpServletRequest request) {
		Map<String, Object> params = new HashMap<>(5);
		params.put("roleid",StringUtils.isBlank(request.getParameter("roleid")) ? null : request.getParameter("roleid"));
		params.put("keyvalue",StringUtils.isBlank(request.getParameter("keyvalue")) ? null : request.getParameter("keyvalue"));
		params.put("page",StringUtils.isBlank(request.getParameter("page")) ? "1" : request.getParameter("page"));
		params.put("limit",StringUtils.isBlank(request.getParameter("limit")) ? "10" : request.getParameter("limit"));
		params.put("orgid", request.getParameter("orgid"));
		List<Map<String, Object>> listcoreUsers = coreUserService.findUserByCorn(params);
		return RetPageVo.getNewInstance(RetVo.retstate.OK, "", listcoreUsers);
	}

	/**
	 * Lists departments filtered by the ORGID key; a missing orgid parameter is put into the map
	 * as null rather than defaulted.
	 */
	@ResourceCode(resId="64D83B81B5E845EAA6384A94810A61FF")
	@ResponseBody
	@RequestMapping(value = "/queryDept", method = RequestMethod.GET)
	public RetVo queryDept(HttpServletRequest request) {
		String orgid = request.getParameter("orgid");
		Map<String, Object> map = new HashMap<>(1);
		map.put("ORGID", orgid);
		List<BdDept> listDept  = coreDeptService.findDeptsByCorn(map);
		return RetVo.getNewInstance(RetVo.retstate.OK, "", listDept);
	}

	/**
	 * A blank ORGID falls back to a fixed organisation id. A condition fragment keyed "ROLE" is
	 * built only when resid is non-blank; otherwise null is passed. Because isall is a primitive
	 * boolean, Spring binds an absent value as false.
	 */
	@ResponseBody
	@RequestMapping(value = "/queryRole", method = RequestMethod.GET)
	public RetVo queryRole(@RequestParam(value = "ORGID",required = false) String orgid , 
			@RequestParam(value = "isall",required = false) boolean isall, @RequestParam(value = "resid",required = false) String resid) {
		if (StringUtils.isBlank(orgid)) {
			orgid = "9C876276D8884BFF94DF343E2A4EED7D";
		}
		String condition = null ; 
		String findRoleKey = "ROLE" ;
		if(StringUtils.isNotBlank(resid)) {
			condition = SqlUtils.getConditionByKey(resid, findRoleKey);
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, "", coreRoleService.findAllRole(orgid, isall, condition));
	}

	/**
	 * The condition passed to the service is always null here, and isallorg defaults to true when
	 * the parameter is absent.
	 */
	@ResponseBody
	@RequestMapping(value = "/queryorgRole", method = RequestMethod.GET)
	public RetVo queryOrgRole(@RequestParam(value="isallorg",required = false,defaultValue = "true") Boolean isAllOrg) {
		String condition = null ; 
		return RetVo.getNewInstance(RetVo.retstate.OK, "", coreRoleService.findAllOrgRoleEx(condition,isAllOrg ));
	}

	/**
	 * ORGID is a required parameter, so the blank check only catches an empty or whitespace value,
	 * which is replaced by the same fixed organisation id used in queryRole.
	 */
	@ResponseBody
	@RequestMapping(value = "/queryUnuseRole", method = RequestMethod.GET)
	public RetVo queryUnuseRole(@RequestParam("ORGID") String orgid) {
		if (StringUtils.isBlank(orgid)) {
			orgid = "9C876276D8884BFF94DF343E2A4EED7D";
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, "", coreRoleService.findUnuseRoleByOrgid(orgid));
	}

	/**
	 * The criteria entity is bound from request parameters. condition starts as an empty string so
	 * the level fragment can be appended whether or not a resource fragment was built.
	 */
	@ResponseBody
	@RequestMapping(value = "/queryAuth", method = RequestMethod.GET)
	public RetVo queryAuth(CoreRightRes coreauthres) throws Exception {
		String resid = coreauthres.getRESRWID(); 
		String condition = "" ; 
		if(StringUtils.isNotBlank(resid)) {
			String findAuthKey = "RES" ; 
			condition = SqlUtils.getConditionByKey(resid, findAuthKey);
		}
		UserVo vo = Context.getInstance().securityService.getCurrentUser();
		// Without a logged-in user there is no role or organisation to look up the resource level
		// for, so an error result is returned before any query runs.
		if(vo==null) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "无法获取当前登录用户信息",null);
		}
		/**
		 * 获取资源级别
		 */
		Map<String,Object> conditionmap = new HashMap<>(2);
		conditionmap.put("ROLEID",vo.getCurrentRoleId());
		conditionmap.put("ORGID",vo.getCurrentOrgId());
		// The level fragment is appended after the resource fragment, so the final condition is
		// the resource condition followed by the level condition.
		String rightreslevel = coreRightResLevelService.getSqlContion(conditionmap);
		if(StringUtils.isNotBlank(rightreslevel)) {
			condition +=rightreslevel;
		}

		// When both fragments are blank, the entity's own condition as bound from the request is
		// left untouched. For example, a request without RESRWID and with no level rule calls
		// findUserAuth with the bound condition.
		if(StringUtils.isNotBlank(condition)) {
			coreauthres.setCondition(condition);
		}
		return coreRoleAuthService.findUserAuth(coreauthres);
	}

	@ResourceCode(resId="64D83B81B5E845EAA6384A94810A61FF")
	@ResponseBody
	@RequestMapping(value = "/addRole", method = RequestMethod.POST)
	public RetVo addRole(@RequestBody CoreRole coreRole) throws Exception {
		// A fresh UUID always replaces any RWID sent by the client before the role is inserted.
		coreRole.setRWID(UtilServiceImpl.getUUID());
		coreRoleService.addEntity(coreRole);
		return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
	}

	@ResourceCode(resId="64D83B81B5E845EAA6384A94810A61FF")
	@ResponseBody
	@RequestMapping(value = "/delUser", method = RequestMethod.DELETE)
	public RetVo delUser(@RequestBody ArrayList<Map<String, Object>> listmap) throws Exception {
		// Returns the service's result directly, so success or failure of the removal is decided
		// there.
		return coreUserService.removeRoleUser(listmap);
	}

	@SuppressWarnings("rawtypes")
	@ResourceCode(resId="64D83B81B5E845EAA6384A94810A61FF")
	@ResponseBody
	@RequestMapping(value = "/addAuth", method = RequestMethod.POST)
	public RetVo addAuth(@RequestBody ArrayList<CoreRightRes> listCoreAuthRes) throws Exception {
		return coreRoleAuthService.saveUserAuth(listCoreAuthRes);
	}

	/**
	 * USERIDS and DEPTIDS are semicolon-separated lists paired by position, with each entry
	 * trimmed and empty entries dropped. For example, USERIDS="u1; u2" with DEPTIDS="d1;d2" adds
	 * u1 in d1 and then u2 in d2 to ROLEID within ORGID. If DEPTIDS has fewer entries than
	 * USERIDS, deptIds.get throws IndexOutOfBoundsException once the departments run out.
	 */
	@ResourceCode(resId="64D83B81B5E845EAA6384A94810A61FF")
	@ResponseBody
	@RequestMapping("/addUser")
	public RetVo addUser(@RequestParam Map<String, String> map) throws Exception {
		List<String> userIds = Splitter.on(";").trimResults()
				.omitEmptyStrings().splitToList(map.get("USERIDS"));
		List<String> deptIds = Splitter.on(";").trimResults()
				.omitEmptyStrings().splitToList(map.get("DEPTIDS"));
		String newRoleId = map.get("ROLEID");
		String orgId = map.get("ORGID");
		int i = 0 ; 
		for(String userId : userIds){
			String deptId = deptIds.get(i);
			coreUserService.addRoleUser(orgId, deptId,newRoleId, userId);
			i++ ; 
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
	}
	
	@ResourceCode(resId="64D83B81B5E845EAA6384A94810A61FF")
	@ResponseBody
	@RequestMapping("/delRole")
	public RetVo delRole(@RequestBody Map<String, String> map) throws Exception {
		// The body map is handed to removeByCon unchanged and its result returned.
		return coreRoleService.removeByCon(map);
	}

	/**
	 * Updates through modify, while modifyRoleMx below uses the separate modifyMx operation; both
	 * return OK once the call completes without an exception.
	 */
	@SuppressWarnings("rawtypes")
	@ResourceCode(resId="64D83B81B5E845EAA6384A94810A61FF")
	@ResponseBody
	@RequestMapping("/modifyRole")
	public RetVo modifyRole(@RequestBody CoreRole coreRole) throws Exception {			
		coreRoleService.modify(coreRole);
		return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
	}

	@SuppressWarnings("rawtypes")
	@ResourceCode(resId="64D83B81B5E845EAA6384A94810A61FF")
	@ResponseBody
	@RequestMapping("/modifyRoleMx")
	public RetVo modifyRoleMx(@RequestBody CoreRole coreRole) throws Exception {			
		coreRoleService.modifyMx(coreRole);
		return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
	}
	

	/**
	 * The service's outcome is not inspected, so OK is returned whenever removeauth finishes
	 * without throwing.
	 */
	@ResourceCode(resId="64D83B81B5E845EAA6384A94810A61FF")
	@ResponseBody
	@RequestMapping("/removeauth")
	public RetVo removeauth(@RequestBody CoreUserDept coreUserDept) {	
		coreRoleAuthService.removeauth(coreUserDept);
		return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
	}

}
