/*
 * Maps one row of CORE_RES_MX, recording that a menu (RES_ID) is used by a unit (ORGID) and which
 * resource it links to there. The table-name getter and the no-argument setter both force the
 * inherited MAINTABLENAME_ZLFW to CORE_RES_MX.
 */
package com.quavora.admin.entity;

import java.util.Date;

import com.quavora.z1.core.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 资源明细（CORE_RES_MX）：菜单在某单位下的使用，RELE_RES_ID 为该单位下菜单关联的资源（功能）。
 */
@Getter
@Setter
public class CoreResMx extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 主键 */
	private String RWID;
	/** 菜单（CORE_RES.RWID） */
	private String RES_ID;
	/** 单位 */
	private String ORGID;
	/** 关联资源 */
	private String RELE_RES_ID;
	/** 创建人 */
	private String SYS_CREATOR;
	/** 创建时间 */
	private Date SYS_CREATETIME;

	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_RES_MX";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_RES_MX";
	}
}
