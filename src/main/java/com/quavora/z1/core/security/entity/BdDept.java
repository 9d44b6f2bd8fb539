/*
 * Bean for a department row. Lombok generates accessors for the column fields, and the inherited
 * table-name field is pinned to BD_DEPT.
 */
package com.quavora.z1.core.security.entity;

import java.util.Date;

import com.quavora.z1.core.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 部门（BD_DEPT），属于一个单位（ORGID），树形：SYS_PARENTS 为 "祖先id_..._本id"
 */
@Getter
@Setter
public class BdDept extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String RWID;
	private String OBJCODE;
	private String OBJNAME;
	/** 所属单位 */
	private String ORGID;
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
	 * The getter writes the inherited MAINTABLENAME_ZLFW before returning it, so it yields BD_DEPT
	 * whatever was set earlier; the no-argument setter writes the same value.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "BD_DEPT";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "BD_DEPT";
	}
}
