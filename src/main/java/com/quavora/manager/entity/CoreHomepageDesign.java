/*
 * Maps one CORE_HOMEPAGE_DESIGN row holding a homepage's code, name, design content HP_CONTENT,
 * creator and creation time. The table-name getter and the no-argument setter both write
 * CORE_HOMEPAGE_DESIGN into the inherited field, so reading it never yields another table.
 */
package com.quavora.manager.entity;

import java.util.Date;

import com.quavora.z1.core.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 首页设计（CORE_HOMEPAGE_DESIGN）：首页的编号、名称与设计内容
 */
@Getter
@Setter
public class CoreHomepageDesign extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 主键 */
	private String RWID;
	/** 编号 */
	private String OBJCODE;
	/** 名称 */
	private String OBJNAME;
	/** 首页设计内容 */
	private String HP_CONTENT;
	/** 创建人 */
	private String SYS_CREATOR;
	/** 创建时间 */
	private Date SYS_CREATETIME;

	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_HOMEPAGE_DESIGN";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_HOMEPAGE_DESIGN";
	}
}
