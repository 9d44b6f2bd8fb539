package com.quavora.z1.core.security.service;

import java.util.List;
import java.util.Map;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.security.entity.CoreRole;

/**
 * 角色服务。角色由一个单位建立（CORE_ROLE.ORGID），其他单位可选用（CORE_ROLE_MX）
 */
public interface CoreRoleService extends BaseService<CoreRole> {

	/**
	 * 单位选用角色：在 CORE_ROLE_MX 记下（role.RWID, role.ORGID；ORGID 为空时取当前单位）。
	 * 角色本就属于该单位或已选用时不重复记
	 */
	void modifyMx(CoreRole role) throws Exception;

	/**
	 * 单位可用的角色（本单位建立的与选用的）；isAll 为 true 时为全部角色。condition 为追加的SQL条件
	 */
	List<CoreRole> findAllRole(String orgid, boolean isAll, String condition);

	/**
	 * 带单位编码、名称的角色列表：isAllOrg 为 false 时只取当前用户单位可用的角色，否则为所有单位的
	 */
	List<Map<String, Object>> findAllOrgRoleEx(String condition, Boolean isAllOrg);

	/**
	 * 单位尚未使用（非本单位建立、也未选用）的角色
	 */
	List<CoreRole> findUnuseRoleByOrgid(String orgid);

	/**
	 * 删除角色：map 中 RWID 为角色，ORGID 为操作的单位。
	 * ORGID 不是角色所属单位时只取消该单位的选用；否则删除角色及其选用记录与资源权限。角色下还有用户时拒绝
	 */
	RetVo removeByCon(Map<String, String> map) throws Exception;
}
