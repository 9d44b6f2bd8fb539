/*
 * Plain data holder for one saved version of a model definition. It carries a version number and
 * description, the form definition's id and two name fields, the content in MOXNR, an IP address,
 * and the usual creator and modification audit fields. The setters for RWID, BANBMS, BIAODMXID,
 * SYS_CREATOR, SYS_MODIFYBY, SYS_PID and MOXNR trim strings and keep null, while the remaining
 * setters store values as given.
 */
package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 表CORE_MODEL_VERSION的实体类。
 *
 */
public class CoreModelVersion extends BaseEntity {
    private static final long serialVersionUID = 1L;
    private String RWID;

    /**
     * 版本序列
     */
    private Integer BANBXW;

    /**
     * 版本描述
     */
    private String BANBMS;

    /**
     * 表单模型定义档案ID
     */
    private String BIAODMXID;
    /**
     * 表单名称
     */
    private String BIAODMC;

    /**
     * 创建人
     */
    private String SYS_CREATOR;
    
    /**
     * Display name that goes with SYS_CREATOR. It is a separate field, and setSYS_CREATOR does not
     * fill it.
     */
    private String SYS_CREATOR_NAME;

    /**
     * 创建时间
     */
    private Date SYS_CREATETIME;

    /**
     * 最后修改者
     */
    private String SYS_MODIFYBY;

    /**
     * 最后修改时间
     */
    private Date SYS_MODIFYTIME;

    /**
     * 排序
     */
    private BigDecimal SYS_SORT;

    /**
     * 父节点ID
     */
    private String SYS_PID;

    /**
     * 审批标志
     */
    private Integer SYS_AUDFLAG;

    /**
     * 状态
     */
    private Integer SYS_STATUS;
    /**
     * 表单定义内容
     */
    private String MOXNR;
    
    /**
     * IP地址
     */
    private String IP;
    
    /**
     * Separate from BIAODMC. The two form-name fields are set independently, and nothing here
     * keeps them in step.
     */
    private String BIAODNAME;
    

    public String getRWID() {
        return RWID;
    }

    public void setRWID(String RWID) {
        // Example: " v1 " is stored as "v1", and null stays null.
        this.RWID = RWID == null ? null : RWID.trim();
    }

    public Integer getBANBXW() {
        return BANBXW;
    }

    public void setBANBXW(Integer BANBXW) {
        // The version sequence is held as an Integer, so it stays null until assigned.
        this.BANBXW = BANBXW;
    }

    public String getBANBMS() {
        return BANBMS;
    }

    public void setBANBMS(String BANBMS) {
        this.BANBMS = BANBMS == null ? null : BANBMS.trim();
    }

    public String getBIAODMXID() {
        return BIAODMXID;
    }

    public void setBIAODMXID(String BIAODMXID) {
        this.BIAODMXID = BIAODMXID == null ? null : BIAODMXID.trim();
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
        this.SYS_SORT = SYS_SORT;
    }

    public String getSYS_PID() {
        return SYS_PID;
    }

    public void setSYS_PID(String SYS_PID) {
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

    public String getMOXNR() {
        return MOXNR;
    }

    public void setMOXNR(String MOXNR) {
        // The definition content is trimmed too, so leading or trailing whitespace in it is lost
        // when stored.
        this.MOXNR = MOXNR == null ? null : MOXNR.trim();
    }

	public String getSYS_CREATOR_NAME() {
		return SYS_CREATOR_NAME;
	}

	public void setSYS_CREATOR_NAME(String sYS_CREATOR_NAME) {
		SYS_CREATOR_NAME = sYS_CREATOR_NAME;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		// Stored untrimmed, unlike RWID and the other trimming setters.
		IP = iP;
	}

	public String getBIAODNAME() {
		return BIAODNAME;
	}

	public void setBIAODNAME(String bIAODNAME) {
		BIAODNAME = bIAODNAME;
	}

	public String getBIAODMC() {
		return BIAODMC;
	}

	public void setBIAODMC(String bIAODMC) {
		BIAODMC = bIAODMC;
	}

   
    
}
