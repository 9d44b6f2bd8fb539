package com.quavora.z1.core.security.service;

import java.util.List;
import java.util.Map;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.security.entity.CoreUser;

/**
 * 用户服务
 */
public interface CoreUserService extends BaseService<CoreUser> {

	/**
	 * 用户列表（Map 行，不含密码），按 page/limit 分页（返回的列表带总数）。
	 * roleid 有值时为该角色的成员（orgid 有值时限该单位），行中 USERDEPTID 为分配记录；否则为 orgid 单位的用户。
	 * keyvalue 模糊匹配编号、姓名、账号
	 */
	List<Map<String, Object>> findUserByCorn(Map<String, Object> params);

	/**
	 * 把用户加入单位中的角色（写 CORE_USERDEPT）；同一用户、单位、角色已有时只更新部门
	 */
	void addRoleUser(String orgId, String deptId, String roleId, String userId) throws Exception;

	/**
	 * 移除角色成员：每行按 USERDEPTID（分配记录），或按 USERID + ROLEID（+ ORGID）删除 CORE_USERDEPT
	 */
	RetVo removeRoleUser(List<Map<String, Object>> list) throws Exception;
}
