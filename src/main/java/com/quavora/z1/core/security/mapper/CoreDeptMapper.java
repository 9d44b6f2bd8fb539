package com.quavora.z1.core.security.mapper;

import org.springframework.stereotype.Repository;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.security.entity.BdDept;

/**
 * 部门（BD_DEPT）
 */
@Repository
public interface CoreDeptMapper extends BaseMapper<BdDept> {
}
