package com.quavora.admin.service;

import java.util.ArrayList;

import com.quavora.admin.entity.CoreRightRes;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.security.entity.CoreUserDept;

/**
 * 角色资源授权（CORE_RIGHT_RES）
 */
public interface CoreRoleAuthService {

	/** 资源及角色 ROLE_DEP_ID 对其的授权；condition 为附加条件（以 AND 开头） */
	RetVo findUserAuth(CoreRightRes condition) throws Exception;

	/** 保存授权：按角色（ROLE_DEP_ID）整体替换为列表中的资源 */
	RetVo saveUserAuth(ArrayList<CoreRightRes> list) throws Exception;

	/** 删除用户部门（或角色）的授权 */
	void removeauth(CoreUserDept userDept);
}
