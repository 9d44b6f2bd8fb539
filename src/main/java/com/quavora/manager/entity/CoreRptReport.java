/*
 * Holds one organization's report for one base date. SHENHZT holds a status string from "0" to
 * "4", which CoreRptWorkFlow.move checks and changes. SYS_PID links the report to the workflow
 * instance that start creates.
 */
package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 机构在某基准日的报表（CORE_RPT_REPORT），审核状态见 CoreRptWorkFlow
 */
@Getter
@Setter
public class CoreRptReport extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 主键 */
	private String RWID;
	/** 机构 */
	private String ORGID;
	/** 基准日 yyyy-MM-dd */
	private String JIZR;
	/** 流程实例（CORE_RPT_WORKFLOW_INST.RWID） */
	private String SYS_PID;
	/** 审核状态 */
	private String SHENHZT;
	/** 提数时间 */
	private Date TISSJ;
	private String SYS_CREATOR;
	private Date SYS_CREATETIME;
	private String SYS_MODIFYBY;
	private Date SYS_MODIFYTIME;

	/**
	 * Resets the inherited table-name field on every call, so the mapper always sees
	 * CORE_RPT_REPORT.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_RPT_REPORT";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_RPT_REPORT";
	}
}
