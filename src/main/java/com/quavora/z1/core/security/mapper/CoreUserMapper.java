package com.quavora.z1.core.security.mapper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.security.entity.CoreUser;

/**
 * 用户（CORE_USER）
 */
@Repository
public interface CoreUserMapper extends BaseMapper<CoreUser> {

	/**
	 * 用户列表（不含密码）：roleid 有值时为该角色（及 orgid 单位）下的用户，每个角色分配一行；
	 * 否则为 orgid 单位的用户。keyvalue 模糊匹配编号、姓名、账号
	 */
	List<Map<String, Object>> selectUserByCorn(Map<String, Object> params);
}
