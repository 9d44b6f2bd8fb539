/*
 * Maps one CORE_BIAODYWRZ row, a log entry that ties the content RIZNR to business record YEWDID
 * in the table given by BIAOMXID/BIAOMXBH. Reading or setting the table name pins the inherited
 * MAINTABLENAME_ZLFW to CORE_BIAODYWRZ.
 */
package com.quavora.manager.entity;

import java.util.Date;

import com.quavora.z1.core.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 表单业务数据日志（CORE_BIAODYWRZ）
 */
@Getter
@Setter
public class CoreBiaodywrz extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String RWID;
	private String ORGID;
	/** 表模型ID */
	private String BIAOMXID;
	/** 表模型编号（表名） */
	private String BIAOMXBH;
	/** 日志内容 */
	private String RIZNR;
	/** 业务数据ID */
	private String YEWDID;
	private Date SYS_CREATETIME;

	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_BIAODYWRZ";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_BIAODYWRZ";
	}
}
