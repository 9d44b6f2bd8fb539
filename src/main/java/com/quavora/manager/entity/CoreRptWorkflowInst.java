/*
 * Holds the single workflow instance of a report. BUZ starts at 0 in CoreRptWorkFlow.start and
 * gains 1 on each move. JIED is overwritten with the report's status after every step.
 */
package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 报表流程实例（CORE_RPT_WORKFLOW_INST），一张报表一个
 */
@Getter
@Setter
public class CoreRptWorkflowInst extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 主键 */
	private String RWID;
	/** 报表（CORE_RPT_REPORT.RWID） */
	private String REPORTID;
	/** 当前节点（报表的审核状态） */
	private String JIED;
	/** 已完成的步骤数 */
	private Integer BUZ;
	private String SYS_CREATOR;
	private Date SYS_CREATETIME;
	private Date SYS_MODIFYTIME;

	/**
	 * Fixes the inherited table-name field to CORE_RPT_WORKFLOW_INST before returning it.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_RPT_WORKFLOW_INST";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_RPT_WORKFLOW_INST";
	}
}
