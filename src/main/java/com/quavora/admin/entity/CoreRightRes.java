/*
 * Maps one CORE_RIGHT_RES grant of a resource to a role, plus non-column fields filled from the
 * joined CORE_RES row. CoreResMapper.selectRightRes returns these rows and also takes one as its
 * filter, where condition adds SQL starting with AND. saveUserAuth builds new grants from
 * ROLE_DEP_ID, RES_ID and AUTH_VALUE only.
 */
package com.quavora.admin.entity;

import java.util.Date;

import com.quavora.z1.core.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 资源授权（CORE_RIGHT_RES）：角色（ROLE_DEP_ID）对资源（RES_ID = CORE_RES.RWID）的授权，AUTH_VALUE "1" 为授予。
 * OBJNAME、RES_ACTION、RELE_RES_ID、RESRWID、RES_TYPE、SYS_PARENTID 取自关联的 CORE_RES；
 * 当前用户的授权列表保存在会话中（Serializable）。
 */
@Getter
@Setter
public class CoreRightRes extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 主键 */
	private String RWID;
	/** 角色id */
	private String ROLE_DEP_ID;
	/** 资源id */
	private String RES_ID;
	/** 授权值 */
	private String AUTH_VALUE;
	/** 创建人 */
	private String SYS_CREATOR;
	/** 创建时间 */
	private Date SYS_CREATETIME;

	/** 资源名称（CORE_RES，非表字段） */
	private String OBJNAME;
	/** 资源地址（CORE_RES，非表字段） */
	private String RES_ACTION;
	/** 关联资源（CORE_RES，非表字段） */
	private String RELE_RES_ID;
	/** 资源类型（CORE_RES，非表字段） */
	private String RES_TYPE;
	/** 资源父节点（CORE_RES，非表字段） */
	private String SYS_PARENTID;
	/** 资源RWID；查询授权时为当前页面的资源id（非表字段） */
	private String RESRWID;
	/** 查询授权时附加的SQL条件，以 AND 开头（非表字段） */
	private String condition;

	/**
	 * Assigns the inherited MAINTABLENAME_ZLFW before returning it, so the value is CORE_RIGHT_RES
	 * even if nothing set it earlier.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_RIGHT_RES";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_RIGHT_RES";
	}
}
