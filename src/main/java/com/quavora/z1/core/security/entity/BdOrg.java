/*
 * Bean for an organization row, with Lombok accessors for each column and the inherited table name
 * always reported as BD_ORG.
 */
package com.quavora.z1.core.security.entity;

import java.util.Date;

import com.quavora.z1.core.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 单位（BD_ORG），树形：SYS_PARENTS 为 "祖先id_..._本id"，顶层单位 SYS_PARENTID 为空
 */
@Getter
@Setter
public class BdOrg extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String RWID;
	/** 单位编码（登录地址 /manager/{编码}） */
	private String OBJCODE;
	private String OBJNAME;
	private String SYS_PARENTID;
	private String SYS_PARENTS;
	private Integer SYS_ISLEAF;
	private Integer SYS_LEV;
	private Integer SYS_SORT;
	private String SYS_CREATOR;
	private Date SYS_CREATETIME;
	private String SYS_MODIFYBY;
	private Date SYS_MODIFYTIME;
	private Integer SYS_STATUS;

	/**
	 * The value is rewritten on every read, so BD_ORG is returned even if a subclass or caller
	 * changed the field before.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "BD_ORG";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "BD_ORG";
	}
}
