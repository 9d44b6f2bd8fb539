/*
 * Reads users page by page and keeps a user's role memberships in CoreUserDept rows, keyed by
 * user, organisation and role. addRoleUser fills a missing organisation from the user record, then
 * either updates the department of an existing membership or inserts a new row stamped with the
 * current user and time. removeRoleUser deletes memberships row by row, either by membership id or
 * by user, role and organisation, and reports the total deleted.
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
import com.quavora.z1.core.security.entity.CoreUser;
import com.quavora.z1.core.security.entity.CoreUserDept;
import com.quavora.z1.core.security.mapper.CoreUserDeptMapper;
import com.quavora.z1.core.security.mapper.CoreUserMapper;
import com.quavora.z1.core.security.service.CoreUserService;
import com.quavora.z1.core.util.UtilServiceImpl;

/**
 * 用户服务：用户查询与角色成员维护
 */
@Transactional(rollbackFor = Exception.class)
@Service
public class CoreUserServiceImpl extends BaseServiceImpl<CoreUser> implements CoreUserService {
	@Autowired
	CoreUserMapper coreUserMapper;
	@Autowired
	CoreUserDeptMapper coreUserDeptMapper;

	@Override
	public List<Map<String, Object>> findUserByCorn(Map<String, Object> params) {
		// The query works on a copy of the caller's parameters, and null becomes an empty map, so
		// startPage and the mapper always get a map.
		Map<String, Object> query = params == null ? new HashMap<>() : new HashMap<>(params);
		startPage(query);
		return coreUserMapper.selectUserByCorn(query);
	}

	@Override
	public void addRoleUser(String orgId, String deptId, String roleId, String userId) throws Exception {
		// With no organisation given, the membership goes under the user's own ORGID.
		if (StringUtils.isBlank(orgId)) {
			CoreUser user = coreUserMapper.selectByPrimaryKey(userId);
			orgId = user.getORGID();
		}
		Map<String, Object> con = new HashMap<>(3);
		con.put("USERID", userId);
		con.put("ORGID", orgId);
		con.put("ROLEID", roleId);
		// A membership is identified by user, organisation and role; only the first match is
		// looked at.
		List<CoreUserDept> exists = coreUserDeptMapper.selectList(con);
		if (!exists.isEmpty()) {
			CoreUserDept old = exists.get(0);
			// An existing membership only changes department: a blank deptId or the same
			// department leaves it untouched. For example, old DEPTID "D1" and deptId "D2" rewrite
			// it to "D2"; deptId "" keeps "D1".
			if (StringUtils.isNotBlank(deptId) && !deptId.equals(old.getDEPTID())) {
				// upd carries only the key, the new department and the modify fields for the
				// selective update.
				CoreUserDept upd = new CoreUserDept();
				upd.setRWID(old.getRWID());
				upd.setDEPTID(deptId);
				upd.setSYS_MODIFYBY(Context.getInstance().securityService.getCurrentUser().getId());
				upd.setSYS_MODIFYTIME(new Date());
				coreUserDeptMapper.updateByPrimaryKeySelective(upd);
			}
			// Return here so an existing membership never gets a second row.
			return;
		}
		CoreUserDept ud = new CoreUserDept();
		ud.setRWID(UtilServiceImpl.getUUID());
		ud.setUSERID(userId);
		ud.setORGID(orgId);
		// A blank department is stored as null rather than as an empty or whitespace string.
		ud.setDEPTID(StringUtils.isBlank(deptId) ? null : deptId);
		ud.setROLEID(roleId);
		ud.setSYS_SORT(0);
		ud.setSYS_CREATOR(Context.getInstance().securityService.getCurrentUser().getId());
		ud.setSYS_CREATETIME(new Date());
		coreUserDeptMapper.insertSelective(ud);
	}

	@Override
	public RetVo removeRoleUser(List<Map<String, Object>> list) throws Exception {
		// Sum of rows the mapper reports deleted across all entries; a null list leaves it at 0.
		int count = 0;
		if (list != null) {
			for (Map<String, Object> row : list) {
				if (row == null) {
					continue;
				}
				// A membership id, once trimmed and non-blank, wins: that one row is deleted and
				// the other keys in the entry are ignored.
				String userDeptId = trimmed(row.get("USERDEPTID"));
				if (StringUtils.isNotBlank(userDeptId)) {
					count += coreUserDeptMapper.deleteByPrimaryKey(userDeptId);
					continue;
				}
				String userId = trimmed(row.get("USERID"));
				String roleId = trimmed(row.get("ROLEID"));
				// Without both user and role the entry is skipped, so an entry with neither key
				// deletes nothing.
				if (StringUtils.isBlank(userId) || StringUtils.isBlank(roleId)) {
					continue;
				}
				Map<String, Object> con = new HashMap<>(3);
				con.put("USERID", userId);
				con.put("ROLEID", roleId);
				// ORGID may be null here when the entry has none.
				con.put("ORGID", trimmed(row.get("ORGID")));
				count += coreUserDeptMapper.deleteByCon(con);
			}
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, "已移除" + count + "个角色成员", count);
	}

	/**
	 * Turns any value into trimmed text, keeping null as null, so " 12 " and 12 both become "12".
	 */
	private static String trimmed(Object o) {
		return o == null ? null : o.toString().trim();
	}
}
