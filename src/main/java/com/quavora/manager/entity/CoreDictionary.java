package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据字典（CORE_DICTIONARY），字典明细在 CORE_DICTIONARYMX
 */
@Getter
@Setter
public class CoreDictionary extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 任务ID */
	private String RWID;
	/** 字典编号 */
	private String ZDMX_BIANH;
	/** 字典名称 */
	private String ZDMX_MINGC;
	/** 字典类型：1 树形 2 列表 3 脚本 */
	private String ZDMX_LEIX;
	/** 脚本字典的脚本（SQL 或 JSON 数组） */
	private String ZDMX_GUANLBM;
	/** 顺序 */
	private Integer SYS_SORT;
	/** 创建人 */
	private String SYS_CREATOR;
	/** 创建时间 */
	private Date SYS_CREATETIME;
	/** 修改人 */
	private String SYS_MODIFYBY;
	/** 修改时间 */
	private Date SYS_MODIFYTIME;
	/** 是否启用 */
	private Integer SYS_STATUS;

	/**
	 * The getter reassigns the inherited field on every call, so it always returns CORE_DICTIONARY
	 * whatever was stored before.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_DICTIONARY";
		return MAINTABLENAME_ZLFW;
	}

	/**
	 * Takes no argument, so it is not a bean setter; it only resets the field to the fixed table
	 * name.
	 */
	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_DICTIONARY";
	}
}
