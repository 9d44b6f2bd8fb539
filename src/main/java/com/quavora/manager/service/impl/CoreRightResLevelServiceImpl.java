/*
 * Stores and applies resource permission levels per organization and role. addEntityList replaces
 * each organization-and-role group wholesale: it deletes the old rows first, then inserts the
 * distinct resource ids. getSqlContion turns the stored levels into an SQL fragment that limits
 * rows aliased R to the listed resources and their descendants.
 */
package com.quavora.manager.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.quavora.manager.entity.CoreRightResLevel;
import com.quavora.manager.mapper.CoreRightResLevelMapper;
import com.quavora.manager.service.CoreRightResLevelService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.UtilServiceImpl;

/**
 * 资源权限级别（CORE_RIGHTRES_LEVEL）：某单位某角色只能看到、分配列出的资源及其下级
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreRightResLevelServiceImpl extends BaseServiceImpl<CoreRightResLevel> implements CoreRightResLevelService {

	@Autowired
	private CoreRightResLevelMapper coreRightResLevelMapper;

	/**
	 * 按（单位、角色）整体替换：先删去列表所涉每组的原有级别，再写入其中有资源的行。
	 * 只含单位和角色、不含资源的行表示清空该组。
	 */
	@Override
	public void addEntityList(List<CoreRightResLevel> list) throws Exception {
		if (list == null || list.isEmpty()) {
			return;
		}
		// Groups rows by a key such as "o1|r2". LinkedHashMap keeps the order in which groups
		// first appear, and a null id appears as "null" in the key.
		Map<String, List<CoreRightResLevel>> groups = new LinkedHashMap<>();
		for (CoreRightResLevel level : list) {
			groups.computeIfAbsent(level.getORGID() + "|" + level.getROLEID(), k -> new ArrayList<>()).add(level);
		}
		String userId = Context.getInstance().securityService.getCurrentUser().getId();
		Date now = new Date();
		for (List<CoreRightResLevel> group : groups.values()) {
			Map<String, Object> condition = new HashMap<>(2);
			// The first row of the group supplies the organization and role used in the delete
			// condition.
			condition.put("ORGID", group.get(0).getORGID());
			condition.put("ROLEID", group.get(0).getROLEID());
			// Deleting before inserting is what makes the call a replacement. A group whose rows
			// all lack RES_ID ends up empty.
			coreRightResLevelMapper.deleteByCondition(condition);
			Set<String> done = new LinkedHashSet<>();
			for (CoreRightResLevel level : group) {
				// Skips blank resource ids and repeats. done.add returns false for an id already
				// inserted in this group.
				if (StringUtils.isBlank(level.getRES_ID()) || !done.add(level.getRES_ID())) {
					continue;
				}
				// A new UUID is always assigned, replacing any RWID the caller set.
				level.setRWID(UtilServiceImpl.getUUID());
				// A creator or creation time the caller supplied is kept. Only missing values are
				// filled in.
				if (level.getSYS_CREATOR() == null) {
					level.setSYS_CREATOR(userId);
				}
				if (level.getSYS_CREATETIME() == null) {
					level.setSYS_CREATETIME(now);
				}
				coreRightResLevelMapper.insertSelective(level);
			}
		}
	}

	/**
	 * 单位 ORGID、角色 ROLEID 的资源范围，作为授权查询的附加条件：
	 * " AND (R.RWID IN ('a','b') OR INSTR(R.SYS_PARENTS,'a') > 0 ...)"；没有级别时为空串（不限制）
	 */
	@Override
	public String getSqlContion(Map<String, Object> map) throws Exception {
		// A missing or blank role or organization returns an empty string, so the caller adds no
		// restriction.
		if (map == null || isBlank(map.get("ROLEID")) || isBlank(map.get("ORGID"))) {
			return "";
		}
		Set<String> resIds = new LinkedHashSet<>();
		for (CoreRightResLevel level : coreRightResLevelMapper.selectData(map)) {
			if (StringUtils.isNotBlank(level.getRES_ID())) {
				resIds.add(level.getRES_ID());
			}
		}
		if (resIds.isEmpty()) {
			return "";
		}
		StringBuilder in = new StringBuilder();
		StringBuilder under = new StringBuilder();
		for (String id : resIds) {
			// Doubles backslashes and single quotes before quoting. For example, o'k becomes
			// 'o''k'.
			String quoted = "'" + id.replace("\\", "\\\\").replace("'", "''") + "'";
			in.append(in.length() == 0 ? "" : ",").append(quoted);
			// INSTR matches any row whose SYS_PARENTS text contains the id, which pulls in
			// descendants of each listed resource.
			under.append(" OR INSTR(R.SYS_PARENTS,").append(quoted).append(") > 0");
		}
		return " AND (R.RWID IN (" + in + ")" + under + ")";
	}

	/**
	 * Treats null, and any value whose string form is blank, as missing.
	 */
	private static boolean isBlank(Object o) {
		return o == null || StringUtils.isBlank(o.toString());
	}

}
