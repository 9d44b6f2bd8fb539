package com.quavora.z1.core.security.service;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.security.entity.CoreUserDept;

/**
 * 用户的单位、部门、角色（CORE_USERDEPT）
 */
public interface CoreUserDeptService extends BaseService<CoreUserDept> {
}
