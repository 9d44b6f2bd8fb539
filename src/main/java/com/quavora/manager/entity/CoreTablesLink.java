/*
 * Holds one link record between tables as a bean on BaseEntity: an owning table id, an identifier,
 * three further string values, a Short type code, a rebuild flag, an integer sort key and audit
 * stamps. Every String setter trims its input and keeps null as null. Short, Integer and Date
 * setters store what they receive. Both the getter and the no-argument setter set the inherited
 * MAINTABLENAME_ZLFW field to the constant "CORE_TABLElINK".
 */
package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

/**
 * 明细数据表连接关系
 */
public class CoreTablesLink extends BaseEntity{
	/**
	 * Serialization id fixed at 1.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * 任务ID
     */
    private String RWID;

    /**
     * 表ID
     */
    private String MXYS_TABLEID;

    /**
     * 编号
     */
    private String MXYS_BIANH;

    /**
     * 需要关联字段
     */
    private String MXYS_XUYGLZD;

    /**
     * 关联表
     */
    private String MXYS_GUANLB;

    /**
     * 关联表字段
     */
    private String MXYS_GUANLBZD;

    /**
     * 关联表类型
     */
    private Short MXYS_GUANLBLX;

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
    private Short MXYS_SHIFCJ;
    
    public String getRWID() {
        return RWID;
    }

    public void setRWID(String RWID) {
        this.RWID = RWID == null ? null : RWID.trim();
    }

    public String getMXYS_TABLEID() {
        return MXYS_TABLEID;
    }

    public void setMXYS_TABLEID(String MXYS_TABLEID) {
        this.MXYS_TABLEID = MXYS_TABLEID == null ? null : MXYS_TABLEID.trim();
    }

    public String getMXYS_BIANH() {
        return MXYS_BIANH;
    }

    public void setMXYS_BIANH(String MXYS_BIANH) {
        this.MXYS_BIANH = MXYS_BIANH == null ? null : MXYS_BIANH.trim();
    }

    public String getMXYS_XUYGLZD() {
        return MXYS_XUYGLZD;
    }

    public void setMXYS_XUYGLZD(String MXYS_XUYGLZD) {
        // Trimmed like the other strings here, so a value of only spaces becomes an empty string
        // rather than null.
        this.MXYS_XUYGLZD = MXYS_XUYGLZD == null ? null : MXYS_XUYGLZD.trim();
    }

    public String getMXYS_GUANLB() {
        return MXYS_GUANLB;
    }

    public void setMXYS_GUANLB(String MXYS_GUANLB) {
        this.MXYS_GUANLB = MXYS_GUANLB == null ? null : MXYS_GUANLB.trim();
    }

    public String getMXYS_GUANLBZD() {
        return MXYS_GUANLBZD;
    }

    public void setMXYS_GUANLBZD(String MXYS_GUANLBZD) {
        this.MXYS_GUANLBZD = MXYS_GUANLBZD == null ? null : MXYS_GUANLBZD.trim();
    }

    public Short getMXYS_GUANLBLX() {
        return MXYS_GUANLBLX;
    }

    public void setMXYS_GUANLBLX(Short MXYS_GUANLBLX) {
        // The Short type code is stored unvalidated; any short value, or null, is accepted.
        this.MXYS_GUANLBLX = MXYS_GUANLBLX;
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
     * Returns Object while the field and setter use Date, so reading it back as a Date needs an
     * explicit cast.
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

    public Short getMXYS_SHIFCJ() {
        return MXYS_SHIFCJ;
    }

    public void setMXYS_SHIFCJ(Short MXYS_SHIFCJ) {
        this.MXYS_SHIFCJ = MXYS_SHIFCJ;
    }
    public String getMAINTABLENAME_ZLFW() {
		// The getter reassigns the inherited field before returning it, so reading it also resets
		// any value other code wrote there.
		MAINTABLENAME_ZLFW = "CORE_TABLElINK";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		// Without a parameter, this setter can only put back the same constant the getter uses.
		this.MAINTABLENAME_ZLFW = "CORE_TABLElINK";
	}
}
