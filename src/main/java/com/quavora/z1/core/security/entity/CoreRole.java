/*
 * Bean for a role row with Lombok accessors; the table name it reports through the base entity is
 * always CORE_ROLE.
 */
package com.quavora.z1.core.security.entity;

import java.util.Date;

import com.quavora.z1.core.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 角色（CORE_ROLE）。ORGID 为建立角色的单位；其他单位选用的角色记在 CORE_ROLE_MX（ROLEID, ORGID）
 */
@Getter
@Setter
public class CoreRole extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String RWID;
	private String OBJCODE;
	private String OBJNAME;
	/** 所属单位 */
	private String ORGID;
	/** 数据权限级别：1 本单位，2 本部门及下属，3 自己；空为不限 */
	private Short DATARIGHTLEV;
	/** 描述 */
	private String MIAOS;
	private Integer SYS_SORT;
	private String SYS_CREATOR;
	private Date SYS_CREATETIME;
	private String SYS_MODIFYBY;
	private Date SYS_MODIFYTIME;
	private Integer SYS_STATUS;

	/**
	 * Assigning before returning makes BD-style callers always see CORE_ROLE, regardless of any
	 * earlier write to the inherited field.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_ROLE";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_ROLE";
	}
}
