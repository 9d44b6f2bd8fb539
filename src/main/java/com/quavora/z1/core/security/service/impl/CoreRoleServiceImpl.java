/*
 * Role service that stamps creator, modifier and times from the session user. When no organization
 * is given it defaults to that user's current one. A role belongs to one organization and can be
 * adopted by others through adoption rows. modifyMx adds such a row. removeByCon either drops one
 * organization's adoption or, for the owner, deletes adoptions, resource grants and the role. Both
 * paths refuse while CORE_USERDEPT still assigns users in the scope being removed. The class-level
 * transaction rolls back all steps on any exception.
 */
package com.quavora.z1.core.security.service.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.CoreRole;
import com.quavora.z1.core.security.mapper.CoreRoleMapper;
import com.quavora.z1.core.security.mapper.CoreUserDeptMapper;
import com.quavora.z1.core.security.service.CoreRoleService;
import com.quavora.z1.core.util.UtilServiceImpl;

/**
 * 角色服务
 */
@Transactional(rollbackFor = Exception.class)
@Service
public class CoreRoleServiceImpl extends BaseServiceImpl<CoreRole> implements CoreRoleService {
	@Autowired
	CoreRoleMapper coreRoleMapper;
	@Autowired
	CoreUserDeptMapper coreUserDeptMapper;

	@Override
	public CoreRole addEntity(CoreRole entity) throws Exception {
		// Ids supplied by the caller are kept; only a blank id gets a new UUID. Below, sort
		// defaults to 0 and status to 1.
		if (StringUtils.isBlank(entity.getRWID())) {
			entity.setRWID(UtilServiceImpl.getUUID());
		}
		if (StringUtils.isBlank(entity.getORGID())) {
			entity.setORGID(Context.getInstance().securityService.getCurrentUser().getCurrentOrgId());
		}
		if (entity.getSYS_SORT() == null) {
			entity.setSYS_SORT(0);
		}
		if (entity.getSYS_STATUS() == null) {
			entity.setSYS_STATUS(1);
		}
		// Creator and time are always overwritten. With no logged-in user, getCurrentUser returns
		// null and this throws.
		entity.setSYS_CREATOR(Context.getInstance().securityService.getCurrentUser().getId());
		entity.setSYS_CREATETIME(new Date());
		coreRoleMapper.insertSelective(entity);
		return entity;
	}

	@Override
	public int modify(CoreRole entity) throws Exception {
		entity.setSYS_MODIFYBY(Context.getInstance().securityService.getCurrentUser().getId());
		entity.setSYS_MODIFYTIME(new Date());
		// Only non-null fields are updated, so columns the caller left null keep their stored
		// values.
		return coreRoleMapper.updateByPrimaryKeySelective(entity);
	}

	@Override
	public void modifyMx(CoreRole role) throws Exception {
		// The role must exist; an unknown RWID leaves saved null and the check below throws.
		CoreRole saved = coreRoleMapper.selectByPrimaryKey(role.getRWID());
		String orgId = StringUtils.isBlank(role.getORGID()) ? Context.getInstance().securityService.getCurrentUser().getCurrentOrgId() : role.getORGID();
		// Nothing is written when the target organization owns the role or has already adopted it.
		// For example, for a role owned by A, a first call for B inserts the row, and a second
		// call finds count 1 and returns.
		if (orgId.equals(saved.getORGID()) || coreRoleMapper.countRoleMx(saved.getRWID(), orgId) > 0) {
			return;
		}
		coreRoleMapper.insertRoleMx(UtilServiceImpl.getUUID(), saved.getRWID(), orgId, Context.getInstance().securityService.getCurrentUser().getId(), new Date());
	}

	@Override
	public List<CoreRole> findAllRole(String orgid, boolean isAll, String condition) {
		// A blank orgid falls back to the current organization, and the condition is normalized by
		// andCondition before it reaches the mapper.
		return coreRoleMapper.selectAllRole(StringUtils.isBlank(orgid) ? Context.getInstance().securityService.getCurrentUser().getCurrentOrgId() : orgid, isAll,
				andCondition(condition));
	}

	@Override
	public List<Map<String, Object>> findAllOrgRoleEx(String condition, Boolean isAllOrg) {
		// Only an explicit FALSE limits the list to the current organization; null or TRUE passes
		// null, so every organization is listed.
		String orgid = Boolean.FALSE.equals(isAllOrg) ? Context.getInstance().securityService.getCurrentUser().getCurrentOrgId() : null;
		return coreRoleMapper.selectAllOrgRoleEx(orgid, andCondition(condition));
	}

	@Override
	public List<CoreRole> findUnuseRoleByOrgid(String orgid) {
		return coreRoleMapper.selectUnuseRoleByOrgid(StringUtils.isBlank(orgid) ? Context.getInstance().securityService.getCurrentUser().getCurrentOrgId() : orgid);
	}

	@Override
	public RetVo removeByCon(Map<String, String> map) throws Exception {
		// The role id is read from RWID, or from ROLEID when RWID is blank.
		String roleId = map == null ? null : StringUtils.defaultIfBlank(map.get("RWID"), map.get("ROLEID"));
		if (StringUtils.isBlank(roleId)) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "未指定要删除的角色", null);
		}
		CoreRole role = coreRoleMapper.selectByPrimaryKey(roleId);
		if (role == null) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "角色不存在", null);
		}
		String orgId = map.get("ORGID");
		Map<String, Object> con = new HashMap<>(2);
		con.put("ROLEID", roleId);
		// An ORGID that is present and differs from the owner only withdraws that organization's
		// adoption. A blank ORGID, or the owner's, takes the full-delete path.
		if (StringUtils.isNotBlank(orgId) && !orgId.equals(role.getORGID())) {
			// 其他单位选用的角色：只取消该单位的选用
			con.put("ORGID", orgId);
			// This counts only users assigned to the role within that organization.
			if (coreUserDeptMapper.countByCon(con) > 0) {
				return RetVo.getNewInstance(RetVo.retstate.ERROR, "角色【" + role.getOBJNAME() + "】下存在用户，不能移除", null);
			}
			coreRoleMapper.deleteRoleMx(roleId, orgId);
			return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
		}
		// With no ORGID in the condition this counts assignments in every organization, so a user
		// anywhere blocks deletion.
		if (coreUserDeptMapper.countByCon(con) > 0) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "角色【" + role.getOBJNAME() + "】下存在用户，不能删除", null);
		}
		// Adoption rows and resource grants are removed before the role row, and a failure in any
		// step rolls back all three.
		coreRoleMapper.deleteRoleMx(roleId, null);
		coreRoleMapper.deleteRightResByRole(roleId);
		coreRoleMapper.deleteByPrimaryKey(roleId);
		return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
	}

	/** 追加的条件以 AND / OR 开头；没有时补 AND */
	private static String andCondition(String condition) {
		// A blank condition returns null, so the mapper gets no extra clause.
		if (StringUtils.isBlank(condition)) {
			return null;
		}
		String trimmed = condition.trim();
		String upper = trimmed.toUpperCase();
		// Checks an uppercase copy but returns the trimmed original in its own case. For example,
		// or ISUSED=1 becomes " or ISUSED=1", while SYS_STATUS=1 becomes " AND SYS_STATUS=1".
		// ORGID='x' is not taken for OR because a space or parenthesis must follow the keyword.
		if (upper.startsWith("AND ") || upper.startsWith("AND(") || upper.startsWith("OR ") || upper.startsWith("OR(")) {
			return " " + trimmed;
		}
		return " AND " + trimmed;
	}
}
