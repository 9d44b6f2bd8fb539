/*
 * Reads and rewrites role grants in CORE_RIGHT_RES through CoreResMapper. saveUserAuth groups the
 * incoming items by role, deletes each role's existing grants within the current user's
 * resource-level scope, then inserts one row per listed resource. The writing methods evict all of
 * RightResCache, and public methods run in a transaction that rolls back on any Exception.
 */
package com.quavora.admin.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.quavora.admin.entity.CoreRightRes;
import com.quavora.admin.mapper.CoreResMapper;
import com.quavora.admin.service.CoreRoleAuthService;
import com.quavora.manager.service.CoreRightResLevelService;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.CoreUserDept;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.UtilServiceImpl;

/**
 * 角色资源授权：CORE_RIGHT_RES（ROLE_DEP_ID = 角色id，RES_ID = CORE_RES.RWID，AUTH_VALUE "1" 授予）
 */
@CacheConfig(cacheNames = "RightResCache")
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreRoleAuthServiceImpl implements CoreRoleAuthService {

	@Autowired
	private CoreResMapper coreResMapper;
	@Autowired
	private CoreRightResLevelService coreRightResLevelService;

	@Override
	public RetVo findUserAuth(CoreRightRes condition) throws Exception {
		// A null condition becomes an empty one, so the mapper always receives an object.
		CoreRightRes query = condition == null ? new CoreRightRes() : condition;
		return RetVo.getNewInstance(RetVo.retstate.OK, "", coreResMapper.selectRightRes(query));
	}

	/**
	 * 列表按角色分组；每个角色先删去当前用户可见范围（资源权限级别）内的原有授权，再写入列表中的资源。
	 * 只含角色、不含资源的条目表示清空该角色的授权。
	 */
	@Override
	@CacheEvict(allEntries = true)
	public RetVo saveUserAuth(ArrayList<CoreRightRes> list) throws Exception {
		if (list == null || list.isEmpty()) {
			return RetVo.getNewInstance(RetVo.retstate.OK, "", 0);
		}
		// Roles keep the order in which they first appear. The LinkedHashSet drops repeated
		// resources for a role, while values keeps the last AUTH_VALUE seen for each role|resource
		// key, with blank meaning "1". Example: items (R1,a), (R1,b) and (R2, no resource) give R1
		// → {a,b} and R2 → {}, so R2 only loses grants and the count is 2.
		Map<String, Set<String>> resByRole = new LinkedHashMap<>();
		Map<String, String> values = new HashMap<>();
		for (CoreRightRes item : list) {
			Set<String> resIds = resByRole.computeIfAbsent(item.getROLE_DEP_ID(), k -> new LinkedHashSet<>());
			if (StringUtils.isNotBlank(item.getRES_ID())) {
				resIds.add(item.getRES_ID());
				values.put(item.getROLE_DEP_ID() + "|" + item.getRES_ID(),
						StringUtils.isBlank(item.getAUTH_VALUE()) ? "1" : item.getAUTH_VALUE());
			}
		}
		// Without a current user no level condition is built, so the delete is not narrowed by
		// level, and new rows get a null creator.
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		String levelCondition = null;
		if (user != null) {
			Map<String, Object> map = new HashMap<>(2);
			map.put("ROLEID", user.getCurrentRoleId());
			map.put("ORGID", user.getCurrentOrgId());
			levelCondition = coreRightResLevelService.getSqlContion(map);
		}
		int count = 0;
		Date now = new Date();
		for (Map.Entry<String, Set<String>> role : resByRole.entrySet()) {
			// The delete comes before the inserts so that already granted resources are replaced
			// rather than duplicated. The role's own resIds are passed so those rows are removed
			// even outside the level condition.
			coreResMapper.deleteRightResByRole(role.getKey(), StringUtils.isBlank(levelCondition) ? null : levelCondition,
					new ArrayList<>(role.getValue()));
			for (String resId : role.getValue()) {
				CoreRightRes right = new CoreRightRes();
				right.setRWID(UtilServiceImpl.getUUID());
				right.setROLE_DEP_ID(role.getKey());
				right.setRES_ID(resId);
				right.setAUTH_VALUE(values.get(role.getKey() + "|" + resId));
				right.setSYS_CREATOR(user == null ? null : user.getId());
				right.setSYS_CREATETIME(now);
				count += coreResMapper.insertRightRes(right);
			}
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, "", count);
	}

	@Override
	@CacheEvict(allEntries = true)
	public void removeauth(CoreUserDept userDept) {
		if (userDept != null) {
			coreResMapper.deleteRightResByUserDept(userDept);
		}
	}
}
