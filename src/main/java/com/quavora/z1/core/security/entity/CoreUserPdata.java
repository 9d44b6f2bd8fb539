/*
 * Bean for a per-user stored value keyed by scene id, with Lombok accessors and the table name
 * fixed to CORE_USER_PDATA.
 */
package com.quavora.z1.core.security.entity;

import java.util.Date;

import com.quavora.z1.core.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户个人数据（CORE_USER_PDATA）：每个用户按使用场景（UPD_SHIYCJID，如主题）保存的内容
 */
@Getter
@Setter
public class CoreUserPdata extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String RWID;
	/** 用户 */
	private String USERID;
	/** 使用场景ID */
	private String UPD_SHIYCJID;
	/** 内容（如主题id） */
	private String UPD_CONTENT;
	private Integer SYS_SORT;
	private String SYS_CREATOR;
	private Date SYS_CREATETIME;
	private String SYS_MODIFYBY;
	private Date SYS_MODIFYTIME;

	/**
	 * Like the other entities, it writes CORE_USER_PDATA into the inherited field before returning
	 * it.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_USER_PDATA";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_USER_PDATA";
	}
}
