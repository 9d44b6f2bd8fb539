/*
 * Bean for a user row with Lombok accessors and the table name fixed to CORE_USER. Its password
 * field is excluded from fastjson output.
 */
package com.quavora.z1.core.security.entity;

import java.util.Date;

import com.alibaba.fastjson.annotation.JSONField;
import com.quavora.z1.core.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户（CORE_USER）。登录账号 ZHANGHM，密码 MIMA = SHA-256(RWID + 明文) 的小写十六进制
 */
@Getter
@Setter
public class CoreUser extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String RWID;
	/** 用户编号 */
	private String OBJCODE;
	/** 姓名 */
	private String OBJNAME;
	/** 登录账号 */
	private String ZHANGHM;
	/** 密码摘要，不输出到JSON */
	@JSONField(serialize = false)
	private String MIMA;
	/** 所属单位 */
	private String ORGID;
	/** 所属部门 */
	private String DEPTID;
	/** 是否在用：1 在用（通知发送按此筛选） */
	private Integer ISUSED;
	private Integer SYS_SORT;
	private String SYS_CREATOR;
	private Date SYS_CREATETIME;
	private String SYS_MODIFYBY;
	private Date SYS_MODIFYTIME;
	/** 1 启用（可登录） */
	private Integer SYS_STATUS;

	/**
	 * The inherited field is set to CORE_USER on each read, so no earlier assignment survives this
	 * getter.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_USER";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_USER";
	}
}
