/*
 * Pairs a table-model row with its export payload. The lists for columns, indexes, links, data
 * rows and big-field file paths start empty, so export code can append to them without null
 * checks. The two-argument constructor sets up an export of a single model with a row filter.
 */
package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 表模型（CORE_TABLES），导出时带列、索引、外键、数据行和大字段文件
 */
@Getter
@Setter
public class CoreTables extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 任务ID */
	private String RWID;
	/** 模型编号（物理表名） */
	private String MX_BIANH;
	/** 名称 */
	private String MX_MINGC;
	/** 表类型：0 表 1 树 2 目录 */
	private Short MX_BIAOLX;
	/** 主键字段 */
	private String MX_ZHUJZD;
	/** 是否已创建 */
	private Short MX_SHIFCJ;
	private String SYS_PARENTID;
	private String SYS_PARENTS;
	private Integer SYS_SORT;
	private String SYS_CREATOR;
	private Date SYS_CREATETIME;
	private String SYS_MODIFYBY;
	private Date SYS_MODIFYTIME;
	private Integer SYS_STATUS;

	/**
	 * Column, index and link lists are created with each instance and replaced only through the
	 * Lombok setters.
	 */
	private List<CoreTablesColumn> columns = new ArrayList<>();
	private List<CoreTablesIndex> indexs = new ArrayList<>();
	private List<CoreTablesLink> links = new ArrayList<>();
	/**
	 * Element type is left open, so any row representation can be carried.
	 */
	private List<?> rows = new ArrayList<>();
	/** 导出数据的过滤条件 */
	private String dataFilterCnd;
	/** 导出的大字段文件 */
	private List<String> bigFilePaths = new ArrayList<>();

	public CoreTables() {
	}

	/**
	 * Sets only the id and the filter; every other field stays null until it is loaded.
	 */
	public CoreTables(String RWID, String dataFilterCnd) {
		this.RWID = RWID;
		this.dataFilterCnd = dataFilterCnd;
	}

	/**
	 * Appends in call order and keeps duplicates.
	 */
	public void addBigFilePath(String path) {
		bigFilePaths.add(path);
	}

	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_TABLES";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_TABLES";
	}
}
