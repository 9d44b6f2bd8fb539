/*
 * Bean for one log record. It copies the acting user's account, organization, department and role
 * as both ids and names, along with the caller's IP and a creation time. The table name is fixed
 * to CORE_SYSLOG.
 */
package com.quavora.z1.core.security.entity;

import java.util.Date;

import com.quavora.z1.core.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 系统日志（CORE_SYSLOG）：操作说明、模块、操作、级别，以及操作用户的单位、部门、角色与IP
 */
@Getter
@Setter
public class CoreSyslog extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String RWID;
	/** 描述 */
	private String MIAOS;
	/** 模块名称 */
	private String MOKMC;
	/** 操作名称 */
	private String CAOZMC;
	/** 日志级别：1 信息 2 警告 3 错误 */
	private Short RIZJB;
	/** 操作IP */
	private String CAOZIP;
	/**
	 * The id fields pair with the name fields beside them, so a record keeps the names as they
	 * were when it was written.
	 */
	private String USERID;
	/** 账号名 */
	private String ZHANGHM;
	/** 用户名称 */
	private String YONGHMC;
	private String ORGID;
	/** 单位名称 */
	private String DANWMC;
	private String DEPTID;
	/** 部门名称 */
	private String BUMMC;
	private String ROLEID;
	/** 角色名称 */
	private String JUESMC;
	private Date SYS_CREATETIME;

	/**
	 * Always sets and returns CORE_SYSLOG, overriding any earlier value of the inherited field.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_SYSLOG";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_SYSLOG";
	}
}
