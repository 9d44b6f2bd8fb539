package com.quavora.z1.core.security.service.impl;

import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.SecurityServiceImpl;
import com.quavora.z1.core.security.entity.UserVo;

/**
 * 服务取当前用户：未登录时为 null
 */
public final class CurrentUsers {
	private CurrentUsers() {
	}

	public static UserVo get() {
		return Context.getInstance().securityService.getCurrentUser();
	}

	public static String userId() {
		UserVo user = get();
		return user == null ? null : user.getId();
	}

	/** 当前用户所在单位，未登录时为默认单位 */
	public static String orgId() {
		UserVo user = get();
		return user == null || user.getCurrentOrgId() == null ? SecurityServiceImpl.DEFAULT_ORGID : user.getCurrentOrgId();
	}
}
