package com.quavora.z1.core.security.mapper;

import java.util.Map;

import org.springframework.stereotype.Repository;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.security.entity.CoreUserDept;

/**
 * 用户的单位、部门、角色（CORE_USERDEPT）
 */
@Repository
public interface CoreUserDeptMapper extends BaseMapper<CoreUserDept> {

	/** 按条件计数（USERID、ORGID、DEPTID、ROLEID，有值的参与） */
	int countByCon(Map<String, ?> params);

	/** 按条件删除：RWID，或 USERID/ROLEID/ORGID/DEPTID 中有值的（至少要有一个，否则不删） */
	int deleteByCon(Map<String, ?> params);
}
