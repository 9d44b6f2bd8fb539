package com.quavora.z1.core.security.service.impl;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.security.entity.CoreUserDept;
import com.quavora.z1.core.security.service.CoreUserDeptService;

/**
 * 用户的单位、部门、角色（CORE_USERDEPT）
 */
@Transactional(rollbackFor = Exception.class)
@Service
public class CoreUserDeptServiceImpl extends BaseServiceImpl<CoreUserDept> implements CoreUserDeptService {
}
