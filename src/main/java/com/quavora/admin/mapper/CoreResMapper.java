/*
 * Declares the MyBatis statements for CORE_RES and the tables that hang off it: CORE_RES_MX usage
 * rows, CORE_RIGHT_RES grants and page model content. Single-row calls such as selectByPrimaryKey,
 * insertSelective and updateByPrimaryKeySelective come through BaseMapper. The id-list deletes
 * here let CoreResServiceImpl remove a menu with its buttons, usage rows and grants in three
 * statements. CoreRoleAuthServiceImpl replaces a role's grants with one delete followed by one
 * insert per resource. ManagerApplication registers this interface because it carries @Repository.
 */
package com.quavora.admin.mapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

import com.quavora.admin.entity.CoreRes;
import com.quavora.admin.entity.CoreResMx;
import com.quavora.admin.entity.CoreRightRes;
import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.security.entity.CoreUserDept;

/**
 * 资源（CORE_RES）及其明细（CORE_RES_MX）、授权（CORE_RIGHT_RES）
 */
@Repository
public interface CoreResMapper extends BaseMapper<CoreRes> {
	/** 功能列表：orgid、SYS_PARENTS（LIKE）、OBJNAME/OBJCODE/SEARCHVALUE，page/limit 分页 */
	List<CoreRes> selectFunction(Map<String, Object> params);

	/** 功能的最大顺序号（无功能时为0） */
	int selectMaxCount();

	/** 关联该功能的菜单数 */
	int selectFunLinkMenu(String functionId);

	/** 直接下级 */
	List<CoreRes> selectByPid(String pid);

	/** 关联功能 RELE_RES_ID 的菜单 */
	List<CoreRes> selectMenu(Map<String, Object> params);

	/** 菜单（MENUID）在单位（ORGID）下关联的页面模型：列 MODELID、MENUID、FUNCTIONID */
	List<Map<String, Object>> selectMenuModelValue(Map<String, Object> params);

	/** 功能及其选项（全部字段） */
	CoreRes selectWithOptionsByPrimaryKey(String id);

	/** 菜单数据：orgid、RWID、RELE_RES_ID */
	List<CoreRes> selectMenuData(Map<String, Object> params);

	/** 菜单及其上级分类（版本打包选择菜单） */
	List<CoreRes> selectMenuLinkModel(Map<String, Object> params);

	/** 系统/项目：RELE_RES_ID = RWID 的根节点 */
	List<CoreRes> selectSystem();

	/**
	 * Rows whose RWID is in ids; findByIds calls it only with a non-empty, de-duplicated list.
	 */
	List<CoreRes> selectByIds(@Param("ids") List<String> ids);

	/** 关联页面模型 MODELID、功能 FUNCTIONID 或指定菜单 MENUID 的菜单 */
	List<CoreRes> selectMenusForRights(Map<String, Object> params);

	/** 页面模型的内容（CORE_MODEL_DESIGN.MODELD_VALUE） */
	String selectModelValue(String modelId);

	/** 全部下级（不含自身） */
	List<CoreRes> selectDescendants(String id);

	/** 同一父节点下的最大顺序号（pid 为空时取根节点） */
	Double selectMaxSort(@Param("pid") String pid);

	/**
	 * Deletes CORE_RES rows by id; removeById and syncButtons call it only after deleting those
	 * rows' grants.
	 */
	int deleteByIds(@Param("ids") List<String> ids);

	/** 删除菜单在某单位下的明细：RES_ID 必填，ORGID 可选 */
	int deleteResMx(CoreResMx mx);

	/**
	 * Deletes every CORE_RES_MX row whose RES_ID is in ids.
	 */
	int deleteResMxByResIds(@Param("ids") List<String> ids);

	/** 角色的资源授权：ROLE_DEP_ID，condition（以 AND 开头，作用于资源列） */
	List<CoreRightRes> selectRightRes(CoreRightRes condition);

	/**
	 * Inserts one grant; saveUserAuth adds up the returned counts.
	 */
	int insertRightRes(CoreRightRes rightRes);

	/** 删除角色的授权；condition（以 AND 开头，作用于 CORE_RES 别名 R）限定删除的资源范围，resIds 中的资源总在其内 */
	int deleteRightResByRole(@Param("roleId") String roleId, @Param("condition") String condition,
			@Param("resIds") List<String> resIds);

	/**
	 * Deletes grants whose RES_ID is in ids, before the resources themselves are deleted.
	 */
	int deleteRightResByResIds(@Param("ids") List<String> ids);

	/** 删除用户部门相关的授权：按 RWID，否则按 USERID（CORE_USERDEPT），否则按 ROLEID；都为空时不删除 */
	int deleteRightResByUserDept(CoreUserDept userDept);
}
