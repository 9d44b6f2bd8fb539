/*
 * Holds one report base-date setting. FABZT set to 1 marks the date as published, and report
 * extraction refuses any date that is not published. Lombok generates the accessors, and the
 * table-name pair always yields CORE_RPT_JZR.
 */
package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 报表基准日配置（CORE_RPT_JZR）：发布后各机构才能提取、报送该基准日的报表
 */
@Getter
@Setter
public class CoreRptJzr extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 主键 */
	private String RWID;
	/** 编号 */
	private String OBJCODE;
	/** 基准日 yyyy-MM-dd */
	private String JIZR;
	/** 发布状态：0 未发布 1 已发布 */
	private Integer FABZT;
	/** 发布时间 */
	private Date FABSJ;
	private String SYS_CREATOR;
	private Date SYS_CREATETIME;
	private String SYS_MODIFYBY;
	private Date SYS_MODIFYTIME;

	/**
	 * Writes the table name into the inherited field before returning it, so the value stays fixed
	 * whatever was assigned earlier.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_RPT_JZR";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_RPT_JZR";
	}
}
