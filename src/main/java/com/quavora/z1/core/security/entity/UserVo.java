/*
 * Serializable snapshot of the logged-in user that initCurrentUser builds and stores in the
 * session.
 */
package com.quavora.z1.core.security.entity;

import java.io.Serializable;
import java.util.List;

import com.quavora.admin.entity.CoreRightRes;

import lombok.Data;

/**
 * 登录用户信息，保存在会话的 currentUser 中
 */
@Data
public class UserVo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/** 退出后返回的登录地址 */
	private String loginUrl;
	private String currentUserCode;
	private String currentOrgId;
	private String currentOrgCode;
	private String currentOrgName;
	private String currentDeptId;
	private String currentDeptCode;
	private String currentDeptName;
	private String currentRoleId;
	private String currentRoleCode;
	private String currentRoleName;
	/**
	 * Filled from the assignments in the current organization only, with nulls and duplicates
	 * removed.
	 */
	private List<String> roleIds;
	private List<String> roleCodes;
	private List<String> detptIds;
	private List<String> detptCodes;
	/** 用户被授权的资源 */
	private List<CoreRightRes> rightRes;
	private UserCursor userCursor;
}
