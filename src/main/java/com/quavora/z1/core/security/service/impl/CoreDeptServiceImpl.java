/*
 * Department service whose only addition to the base service is a condition query. A null
 * condition is replaced by an empty map before it reaches the mapper. Every method runs in a
 * transaction that rolls back on any exception.
 */
package com.quavora.z1.core.security.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.security.entity.BdDept;
import com.quavora.z1.core.security.mapper.CoreDeptMapper;
import com.quavora.z1.core.security.service.CoreDeptService;

/**
 * 部门服务
 */
@Transactional(rollbackFor = Exception.class)
@Service
public class CoreDeptServiceImpl extends BaseServiceImpl<BdDept> implements CoreDeptService {
	@Autowired
	CoreDeptMapper coreDeptMapper;

	@Override
	public List<BdDept> findDeptsByCorn(Map<String, Object> condition) {
		// The mapper receives an empty map instead of null when no condition is given.
		return coreDeptMapper.selectList(condition == null ? new HashMap<>() : condition);
	}
}
