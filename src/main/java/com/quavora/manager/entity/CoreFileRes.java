/*
 * Maps one CORE_FILESRES row for an uploaded file. Its RWID is what a menu's ICON_SMALL stores,
 * and WJZY_ZIYLJ is relative to the upload root. The table-name accessors pin MAINTABLENAME_ZLFW
 * to CORE_FILESRES.
 */
package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 文件资源（CORE_FILESRES）：上传到 static/filesres 下的文件，菜单图标 ICON_SMALL 指向本表
 */
@Getter
@Setter
public class CoreFileRes extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 主键 */
	private String RWID;
	/** 编号 */
	private String OBJCODE;
	/** 名称 */
	private String OBJNAME;
	/** 资源路径（上传根目录下的相对路径） */
	private String WJZY_ZIYLJ;

	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_FILESRES";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_FILESRES";
	}
}
