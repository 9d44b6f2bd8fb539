/*
 * Holds one organization's value for a setting. SYSOPTID points to the CORE_SYSOPT row, and there
 * is one row per organization and setting for organizations other than the default.
 */
package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 机构的平台设置值（CORE_SYSOPTMX），默认机构以外的机构每个设置项一行
 */
@Getter
@Setter
public class CoreSysOptMx extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 任务ID */
	private String RWID;
	/** 设置项（CORE_SYSOPT.RWID） */
	private String SYSOPTID;
	/** 机构 */
	private String ORGID;
	/** 值 */
	private String V;
	/** 类型配置的值 */
	private String XTYPE_CV;
	private Integer SYS_SORT;
	private String SYS_CREATOR;
	private Date SYS_CREATETIME;
	private String SYS_MODIFYBY;
	private Date SYS_MODIFYTIME;

	/**
	 * Forces the inherited table-name field to CORE_SYSOPTMX on every read.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_SYSOPTMX";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_SYSOPTMX";
	}
}
