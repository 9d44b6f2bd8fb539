package com.quavora.z1.core.security.service;

import java.util.List;
import java.util.Map;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.security.entity.BdDept;

/**
 * 部门服务
 */
public interface CoreDeptService extends BaseService<BdDept> {

	/**
	 * 按条件（列名 = 值，如 ORGID）取部门，上级在前
	 */
	List<BdDept> findDeptsByCorn(Map<String, Object> condition);
}
