/*
 * Holds one column definition as a bean on top of BaseEntity, with a getter and setter pair for
 * each value: a table id, identifiers, a type, a length, a precision, short flag codes, a default
 * value, a sort key and audit stamps. Most string setters trim their input and keep null as null,
 * so stored strings carry no leading or trailing whitespace. The name and default value setters
 * store exactly what they get. Numeric, flag and date setters store their argument unchanged. Both
 * the getter and a no-argument setter pin the inherited MAINTABLENAME_ZLFW field to
 * "CORE_TABLECOLUMN".
 */
package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

/**
 * 字段定义
 */
public class CoreTablesColumn extends BaseEntity{
	/**
	 * Fixed serialization id; changing it makes earlier serialized instances fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * 任务ID
     */
    private String RWID;

    /**
     * 表ID
     */
    private String MXZD_TABLEID;

    /**
     * 编号
     */
    private String MXZD_BIANH;

    /**
     * 名称
     */
    private String MXZD_MINGC;

    /**
     * 英文名
     */
    private String MXZD_YINGWM;

    /**
     * 字段类型
     */
    private String MXZD_ZIDLX;

    /**
     * 长度
     */
    private Long MXZD_ZIDCD;

    /**
     * 描述
     */
    private String MXZD_MIAOS;

    /**
     * 小数精度
     */
    private Short MXZD_XIAOSJD;

    /**
     * 允许为空
     */
    private Short MXZD_YUNXWK;

    /**
     * 是否唯一
     */
    private Short MXZD_SHIFWY;

    /**
     * 是否重建
     */
    private Short MXZD_SHIFCJ;

    /**
     * 默认值
     */
    private String MXZD_MORZ;
    
    /**
     * 顺序
     */
    private Double SYS_SORT;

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

    public String getRWID() {
        return RWID;
    }

    public void setRWID(String RWID) {
        // Trims the value, so " a1 " is stored as "a1"; null is passed through instead of calling
        // trim on it, which would throw NullPointerException.
        this.RWID = RWID == null ? null : RWID.trim();
    }

    public String getMXZD_TABLEID() {
        return MXZD_TABLEID;
    }

    public void setMXZD_TABLEID(String MXZD_TABLEID) {
        this.MXZD_TABLEID = MXZD_TABLEID == null ? null : MXZD_TABLEID.trim();
    }

    public String getMXZD_BIANH() {
        return MXZD_BIANH;
    }

    public void setMXZD_BIANH(String MXZD_BIANH) {
        this.MXZD_BIANH = MXZD_BIANH == null ? null : MXZD_BIANH.trim();
    }

    public String getMXZD_MINGC() {
        return MXZD_MINGC;
    }

    public void setMXZD_MINGC(String MXZD_MINGC) {
        // Stored as given without trimming, so surrounding spaces survive, unlike the trimmed
        // identifier setters around it.
        this.MXZD_MINGC = MXZD_MINGC;
    }

    public String getMXZD_YINGWM() {
        return MXZD_YINGWM;
    }

    public void setMXZD_YINGWM(String MXZD_YINGWM) {
        this.MXZD_YINGWM = MXZD_YINGWM == null ? null : MXZD_YINGWM.trim();
    }

    public String getMXZD_ZIDLX() {
        return MXZD_ZIDLX;
    }

    public void setMXZD_ZIDLX(String MXZD_ZIDLX) {
        this.MXZD_ZIDLX = MXZD_ZIDLX == null ? null : MXZD_ZIDLX.trim();
    }

    public Long getMXZD_ZIDCD() {
        return MXZD_ZIDCD;
    }

    public void setMXZD_ZIDCD(Long MXZD_ZIDCD) {
        this.MXZD_ZIDCD = MXZD_ZIDCD;
    }

    public String getMXZD_MIAOS() {
        return MXZD_MIAOS;
    }

    public void setMXZD_MIAOS(String MXZD_MIAOS) {
        this.MXZD_MIAOS = MXZD_MIAOS == null ? null : MXZD_MIAOS.trim();
    }

    public Short getMXZD_XIAOSJD() {
        return MXZD_XIAOSJD;
    }

    public void setMXZD_XIAOSJD(Short MXZD_XIAOSJD) {
        // Stored unchecked: no range is enforced, and a null here throws NullPointerException if a
        // caller unboxes it to short.
        this.MXZD_XIAOSJD = MXZD_XIAOSJD;
    }

    public Short getMXZD_YUNXWK() {
        return MXZD_YUNXWK;
    }

    public void setMXZD_YUNXWK(Short MXZD_YUNXWK) {
        this.MXZD_YUNXWK = MXZD_YUNXWK;
    }

    public Short getMXZD_SHIFWY() {
        return MXZD_SHIFWY;
    }

    public void setMXZD_SHIFWY(Short MXZD_SHIFWY) {
        this.MXZD_SHIFWY = MXZD_SHIFWY;
    }

    public Short getMXZD_SHIFCJ() {
        return MXZD_SHIFCJ;
    }

    public void setMXZD_SHIFCJ(Short MXZD_SHIFCJ) {
        this.MXZD_SHIFCJ = MXZD_SHIFCJ;
    }
    
    public Double getSYS_SORT() {
        return SYS_SORT;
    }

    public void setSYS_SORT(Double SYS_SORT) {
        this.SYS_SORT = SYS_SORT;
    }

    public String getSYS_CREATOR() {
        return SYS_CREATOR;
    }

    public void setSYS_CREATOR(String SYS_CREATOR) {
        this.SYS_CREATOR = SYS_CREATOR == null ? null : SYS_CREATOR.trim();
    }

    public Date getSYS_CREATETIME() {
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
    public String getMXZD_MORZ() {
		return MXZD_MORZ;
	}

	public void setMXZD_MORZ(String mXZD_MORZ) {
		// Assigns the bare field with no trimming or null handling, so an empty or space-padded
		// default value is kept exactly.
		MXZD_MORZ = mXZD_MORZ;
	}
    public String getMAINTABLENAME_ZLFW() {
		// Reading also writes: every call overwrites the inherited field with the constant, so any
		// other value put there is replaced before it is returned.
		MAINTABLENAME_ZLFW = "CORE_TABLECOLUMN";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		// Takes no argument, so calling it can only restore the constant; it cannot set another
		// table name.
		this.MAINTABLENAME_ZLFW = "CORE_TABLECOLUMN";
	}
}
