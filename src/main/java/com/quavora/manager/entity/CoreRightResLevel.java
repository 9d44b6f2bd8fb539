/*
 * Maps one CORE_RIGHTRES_LEVEL row that gives a role in a unit a resource subtree.
 * CoreRoleAuthServiceImpl asks CoreRightResLevelService for a SQL condition built from the current
 * user's role and unit, and uses it to limit which existing grants a save deletes.
 */
package com.quavora.manager.entity;

import java.util.Date;

import com.quavora.z1.core.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 资源权限级别（CORE_RIGHTRES_LEVEL）：某单位某角色可见、可分配的资源（含其下级）。
 * 角色在该单位没有级别行时不受限制。
 */
@Getter
@Setter
public class CoreRightResLevel extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 主键 */
	private String RWID;
	/** 单位 */
	private String ORGID;
	/** 角色 */
	private String ROLEID;
	/** 资源（CORE_RES.RWID） */
	private String RES_ID;
	/** 创建人 */
	private String SYS_CREATOR;
	/** 创建时间 */
	private Date SYS_CREATETIME;

	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_RIGHTRES_LEVEL";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_RIGHTRES_LEVEL";
	}
}
