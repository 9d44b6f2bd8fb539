/*
 * Holds one notification record as a bean on BaseEntity: several user id and text strings, a value
 * string and a parameter string, Integer code fields, a parent id, an audit flag, a BigDecimal
 * sort key and audit stamps. Most String setters trim their input and keep null as null, while the
 * PARAMS setter stores its argument exactly. Integer, BigDecimal and Date setters store their
 * arguments unchanged. Unlike the table and version entities beside it, it defines no accessor for
 * the inherited MAINTABLENAME_ZLFW field.
 */
package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

public class CoreTongzxx extends BaseEntity {
	/**
	 * Serialization id fixed at 1.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * ID
     */
    private String RWID;

    /**
     * 来自用户ID
     */
    private String LAIYUSERID;

    /**
     * 通知内容
     */
    private String TONGZNR;

    /**
     * 用户ID
     */
    private String USERID;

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
     * 顺序
     */
    private BigDecimal SYS_SORT;

    /**
     * 父类ID
     */
    private String SYS_PID;

    /**
     * 审核标识
     */
    private Integer SYS_AUDFLAG;

    /**
     * 是否启用
     */
    private Integer SYS_STATUS;
    
    /**
     * 行为参数
     */
    private String XINGW;
    
    
    /**
     * 已读
     */
    private Integer YID;
    
    
    /**
     * 通知类型
     */
    private Integer TONGZLX;
    
    /**
     * 已发送
     */
    private Integer YIFS;
    
    /**
     * 通知消息值
     */
    private String TONGZXXZ;
    
    /**
     * 通知消息标题
     */
    private String TONGZXXBT;
    /**
     * 参数
     */
    private String PARAMS;

    public String getRWID() {
        return RWID;
    }

    public void setRWID(String RWID) {
        this.RWID = RWID == null ? null : RWID.trim();
    }

    public String getLAIYUSERID() {
        return LAIYUSERID;
    }

    public void setLAIYUSERID(String LAIYUSERID) {
        this.LAIYUSERID = LAIYUSERID == null ? null : LAIYUSERID.trim();
    }

    public String getTONGZNR() {
        return TONGZNR;
    }

    public void setTONGZNR(String TONGZNR) {
        // Trimming removes only leading and trailing whitespace: line breaks inside the content
        // are kept, while a trailing newline is dropped.
        this.TONGZNR = TONGZNR == null ? null : TONGZNR.trim();
    }

    public String getUSERID() {
        return USERID;
    }

    public void setUSERID(String USERID) {
        this.USERID = USERID == null ? null : USERID.trim();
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

    public BigDecimal getSYS_SORT() {
        return SYS_SORT;
    }

    public void setSYS_SORT(BigDecimal SYS_SORT) {
        // BigDecimal keeps the sort key exact, so a value such as 0.1 is stored precisely, where a
        // double holds only an approximation.
        this.SYS_SORT = SYS_SORT;
    }

    public String getSYS_PID() {
        return SYS_PID;
    }

    public void setSYS_PID(String SYS_PID) {
        // Trimmed with null kept, so a parent id of only spaces becomes an empty string, not null.
        this.SYS_PID = SYS_PID == null ? null : SYS_PID.trim();
    }

    public Integer getSYS_AUDFLAG() {
        return SYS_AUDFLAG;
    }

    public void setSYS_AUDFLAG(Integer SYS_AUDFLAG) {
        this.SYS_AUDFLAG = SYS_AUDFLAG;
    }

    public Integer getSYS_STATUS() {
        return SYS_STATUS;
    }

    public void setSYS_STATUS(Integer SYS_STATUS) {
        this.SYS_STATUS = SYS_STATUS;
    }

	public String getXINGW() {
		return XINGW;
	}

	public void setXINGW(String xINGW) {
		// Assigns the field by its bare name. The parameter differs in case, so no this qualifier
		// is needed. The value is trimmed, and null is kept.
		XINGW = xINGW == null ? null : xINGW.trim();
	}

	public Integer getYID() {
		return YID;
	}

	public void setYID(Integer yID) {
		// This and the next two Integer codes take any value, including null, with no range check.
		YID = yID;
	}

	public Integer getTONGZLX() {
		return TONGZLX;
	}

	public void setTONGZLX(Integer tONGZLX) {
		TONGZLX = tONGZLX;
	}

	public Integer getYIFS() {
		return YIFS;
	}

	public void setYIFS(Integer yIFS) {
		YIFS = yIFS;
	}

	public String getTONGZXXZ() {
		return TONGZXXZ;
	}

	public void setTONGZXXZ(String tONGZXXZ) {
		TONGZXXZ = tONGZXXZ == null ? null : tONGZXXZ.trim();
	}

	public String getTONGZXXBT() {
		return TONGZXXBT;
	}

	public void setTONGZXXBT(String tONGZXXBT) {
		TONGZXXBT = tONGZXXBT == null ? null : tONGZXXBT.trim();
	}

	public String getPARAMS() {
		return PARAMS;
	}

	public void setPARAMS(String params) {
		// Stored as given with no trim, so whitespace around the parameter string is preserved,
		// unlike the neighbouring value and title strings.
		PARAMS = params;
	}
}
