/*
 * Bean for one assignment row linking a user to an organization, department and role. The table
 * name is fixed to CORE_USERDEPT.
 */
package com.quavora.z1.core.security.entity;

import java.util.Date;

import com.quavora.z1.core.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户在单位、部门中担任的角色（CORE_USERDEPT）
 */
@Getter
@Setter
public class CoreUserDept extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String RWID;
	private String USERID;
	private String ORGID;
	private String DEPTID;
	private String ROLEID;
	private Integer SYS_SORT;
	private String SYS_CREATOR;
	private Date SYS_CREATETIME;
	private String SYS_MODIFYBY;
	private Date SYS_MODIFYTIME;

	/**
	 * Returns CORE_USERDEPT after writing it into the inherited field, whatever it held before.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_USERDEPT";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_USERDEPT";
	}
}
