/*
 * Maps one CORE_LARGE_SCREEN row holding a large screen's code, name, design content LS_CONTENT,
 * creator and creation time. The table-name getter and the no-argument setter both write
 * CORE_LARGE_SCREEN into the inherited MAINTABLENAME_ZLFW.
 */
package com.quavora.manager.entity;

import java.util.Date;

import com.quavora.z1.core.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 大屏展示（CORE_LARGE_SCREEN）：大屏的编号、名称与设计内容
 */
@Getter
@Setter
public class CoreLargeScreen extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 主键 */
	private String RWID;
	/** 编号 */
	private String OBJCODE;
	/** 名称 */
	private String OBJNAME;
	/** 大屏设计内容 */
	private String LS_CONTENT;
	/** 创建人 */
	private String SYS_CREATOR;
	/** 创建时间 */
	private Date SYS_CREATETIME;

	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_LARGE_SCREEN";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_LARGE_SCREEN";
	}
}
