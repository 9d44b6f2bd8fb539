/*
 * Builds the current user's workflow assignee string from the session user's current org,
 * department, role and user id.
 */
package com.quavora.z1.core.workflow.util;

import org.apache.commons.lang3.StringUtils;

import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;

/**
 * 流程工具
 */
public class WorkFlowUtil {

	/**
	 * 当前用户的流程办理人id：单位_部门_角色_用户（无部门时部门为空，如 O1__R1_U1）
	 */
	public static String getUserAssign() {
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		// defaultString turns a null department into "", which gives the double underscore; the
		// other parts get no such handling and a null there prints as "null".
		String dept = StringUtils.defaultString(user.getCurrentDeptId());
		return user.getCurrentOrgId() + "_" + dept + "_" + user.getCurrentRoleId() + "_" + user.getId();
	}
}
