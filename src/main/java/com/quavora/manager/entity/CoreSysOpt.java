/*
 * Holds a platform setting together with the value that applies to the default organization.
 * Fastjson reads and writes V under the JSON key "V". ORGID is not stored in this table.
 */
package com.quavora.manager.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.quavora.z1.core.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 平台设置（CORE_SYSOPT）：默认机构的值在本表，其他机构的值在 CORE_SYSOPTMX
 */
@Getter
@Setter
public class CoreSysOpt extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 任务ID */
	private String RWID;
	/** 设置项名称 */
	private String TITLE;
	/** 值（单字母属性名，JSON中也写作 V） */
	@JSONField(name = "V")
	private String V;
	/** 类型配置（如主题列表、首页脚本） */
	private String XTYPEC;
	/** 类型配置的值，为空时用 XTYPEC */
	private String XTYPE_CV;
	/** 顺序 */
	private Integer SYS_SORT;
	/** 所属机构（不是本表字段：查询与保存时所针对的机构） */
	private String ORGID;

	/**
	 * Overwrites the inherited table-name field, so it always reports CORE_SYSOPT.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_SYSOPT";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_SYSOPT";
	}
}
