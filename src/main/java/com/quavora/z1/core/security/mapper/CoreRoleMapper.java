/*
 * Base mapper for roles, extended with organization-scoped role queries and writes to the adoption
 * and role-resource tables. CoreRoleServiceImpl combines these when adopting or deleting a role.
 */
package com.quavora.z1.core.security.mapper;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.security.entity.CoreRole;

/**
 * 角色（CORE_ROLE）及单位选用的角色（CORE_ROLE_MX）
 */
@Repository
public interface CoreRoleMapper extends BaseMapper<CoreRole> {

	/** 单位可用的角色（本单位建立的与选用的）；isAll 时为全部角色；condition 为追加的SQL条件 */
	List<CoreRole> selectAllRole(@Param("orgid") String orgid, @Param("isAll") boolean isAll,
			@Param("condition") String condition);

	/** 各单位的角色，带单位编码与名称（ORGCODE, ORGNAME）；orgid 有值时只取该单位可用的角色 */
	List<Map<String, Object>> selectAllOrgRoleEx(@Param("orgid") String orgid, @Param("condition") String condition);

	/** 单位尚未使用的角色：既非本单位建立，也未被本单位选用 */
	List<CoreRole> selectUnuseRoleByOrgid(@Param("orgid") String orgid);

	/**
	 * Adoption rows for a role and organization; modifyMx treats any count above zero as already
	 * adopted.
	 */
	int countRoleMx(@Param("roleid") String roleid, @Param("orgid") String orgid);

	/**
	 * Inserts an adoption row with an id, creator and time supplied by the caller; modifyMx checks
	 * countRoleMx first so duplicates are not added.
	 */
	int insertRoleMx(@Param("rwid") String rwid, @Param("roleid") String roleid, @Param("orgid") String orgid,
			@Param("creator") String creator, @Param("createTime") Date createTime);

	/** 删除角色的单位选用记录；orgid 为空时删除该角色的全部记录 */
	int deleteRoleMx(@Param("roleid") String roleid, @Param("orgid") String orgid);

	/** 删除角色的资源权限（CORE_RIGHT_RES.ROLE_DEP_ID = 角色） */
	int deleteRightResByRole(@Param("roleid") String roleid);
}
