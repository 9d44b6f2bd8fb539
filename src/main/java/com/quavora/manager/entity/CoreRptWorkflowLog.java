/*
 * Each row is written by CoreRptWorkFlow.move. BUZ copies the instance's count after it is
 * incremented, so the first step logged for a report is step 1.
 */
package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 报表流程日志（CORE_RPT_WORKFLOW_LOG），流程的每一步一行
 */
@Getter
@Setter
public class CoreRptWorkflowLog extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 主键 */
	private String RWID;
	/** 流程实例 */
	private String SYS_PID;
	/** 第几步 */
	private Integer BUZ;
	/** 操作 */
	private String CAOZ;
	/** 操作后的审核状态 */
	private String SHENHZT;
	/** 意见 */
	private String YIJ;
	/** 操作人 */
	private String USERID;
	/**
	 * Operator's display name, copied from the current user when the row is written.
	 */
	private String YONGHMC;
	/** 操作人的机构 */
	private String ORGID;
	private Date SYS_CREATETIME;

	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_RPT_WORKFLOW_LOG";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_RPT_WORKFLOW_LOG";
	}
}
