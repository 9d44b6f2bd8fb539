/*
 * Holds one index definition as a bean on BaseEntity: an owning table id, an identifier, a column
 * list string, short flag codes, an integer marker, an integer sort key and audit stamps. String
 * setters trim their input and pass null through. Numeric and date setters store values unchanged,
 * and the ISPK setter assigns directly. The getter for the inherited MAINTABLENAME_ZLFW field
 * rewrites it to "CORE_TABLEINDEX" before returning it, and the no-argument setter writes the same
 * constant.
 */
package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

/**
 * 明细数据表索引
 */
public class CoreTablesIndex extends BaseEntity{
	/**
	 * Serialization id fixed at 1, so the serialized form stays compatible as long as this value
	 * is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * 任务ID
     */
    private String RWID;

    /**
     * 表ID
     */
    private String MXSY_TABLEID;

    /**
     * 编号
     */
    private String MXSY_BIANH;

    /**
     * 字段列表
     */
    private String MXSY_ZIDLB;

    /**
     * 是否唯一
     */
    private Short MXSY_SHIFWY;

    /**
     * 顺序
     */
    private Integer SYS_SORT;

    /**
     * 创建人
     */
    private String SYS_CREATOR;

    /**
     * 创建时间
     */
    private Date SYS_CREATETIME;

    /**
     * 修改人
     */
    private String SYS_MODIFYBY;

    /**
     * 修改时间
     */
    private Date SYS_MODIFYTIME;

    /**
     * 是否启用
     */
    private Integer SYS_STATUS;

    /**
     * 是否重建
     */
    private Short MXSY_SHIFCJ;

    /**
     * 是否主键
     */
    private Integer ISPK;

    public String getRWID() {
        return RWID;
    }

    public void setRWID(String RWID) {
        this.RWID = RWID == null ? null : RWID.trim();
    }

    public String getMXSY_TABLEID() {
        return MXSY_TABLEID;
    }

    public void setMXSY_TABLEID(String MXSY_TABLEID) {
        this.MXSY_TABLEID = MXSY_TABLEID == null ? null : MXSY_TABLEID.trim();
    }

    public String getMXSY_BIANH() {
        return MXSY_BIANH;
    }

    public void setMXSY_BIANH(String MXSY_BIANH) {
        this.MXSY_BIANH = MXSY_BIANH == null ? null : MXSY_BIANH.trim();
    }

    public String getMXSY_ZIDLB() {
        return MXSY_ZIDLB;
    }

    public void setMXSY_ZIDLB(String MXSY_ZIDLB) {
        // The column list is kept as one trimmed string; only outer whitespace is removed, and
        // spaces inside it stay.
        this.MXSY_ZIDLB = MXSY_ZIDLB == null ? null : MXSY_ZIDLB.trim();
    }

    public Short getMXSY_SHIFWY() {
        return MXSY_SHIFWY;
    }

    public void setMXSY_SHIFWY(Short MXSY_SHIFWY) {
        this.MXSY_SHIFWY = MXSY_SHIFWY;
    }

    public Integer getSYS_SORT() {
        return SYS_SORT;
    }

    public void setSYS_SORT(Integer SYS_SORT) {
        this.SYS_SORT = SYS_SORT;
    }

    public String getSYS_CREATOR() {
        return SYS_CREATOR;
    }

    public void setSYS_CREATOR(String SYS_CREATOR) {
        this.SYS_CREATOR = SYS_CREATOR == null ? null : SYS_CREATOR.trim();
    }

	/**
	 * Declared to return Object though the field is a Date, so callers need a cast to use Date
	 * methods on the result.
	 */
	public Object getSYS_CREATETIME() {
		return SYS_CREATETIME;
	}

	public void setSYS_CREATETIME(Date SYS_CREATETIME) {
        this.SYS_CREATETIME = SYS_CREATETIME;
    }

    public String getSYS_MODIFYBY() {
        return SYS_MODIFYBY;
    }

    public void setSYS_MODIFYBY(String SYS_MODIFYBY) {
        this.SYS_MODIFYBY = SYS_MODIFYBY == null ? null : SYS_MODIFYBY.trim();
    }

    public Date getSYS_MODIFYTIME() {
        return SYS_MODIFYTIME;
    }

    public void setSYS_MODIFYTIME(Date SYS_MODIFYTIME) {
        this.SYS_MODIFYTIME = SYS_MODIFYTIME;
    }

    public Integer getSYS_STATUS() {
        return SYS_STATUS;
    }

    public void setSYS_STATUS(Integer SYS_STATUS) {
        this.SYS_STATUS = SYS_STATUS;
    }

    public Short getMXSY_SHIFCJ() {
        return MXSY_SHIFCJ;
    }

    public void setMXSY_SHIFCJ(Short MXSY_SHIFCJ) {
        this.MXSY_SHIFCJ = MXSY_SHIFCJ;
    }

    public Integer getISPK() {
        return ISPK;
    }

    public void setISPK(Integer ispk) {
        // No trimming or null check applies because the value is a boxed Integer; null is stored
        // as null.
        ISPK = ispk;
    }
    public String getMAINTABLENAME_ZLFW() {
		// Overwrites the inherited field on every read, so the returned name is this constant
		// regardless of earlier writes.
		MAINTABLENAME_ZLFW = "CORE_TABLEINDEX";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_TABLEINDEX";
	}
}
