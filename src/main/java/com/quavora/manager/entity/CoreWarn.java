/*
 * Carries one CORE_WARN record on top of BaseEntity as a bean with a getter and setter per field.
 * Every String setter except the one for WARN_TYPE trims its input and keeps null as null, so "
 * abc " is stored as "abc". The Date, number and flag fields are stored as given. The
 * MAINTABLENAME_ZLFW methods pin the inherited table-name field to CORE_WARN.
 */
package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

/** 
* 类名称:CoreWarn
*/
public class CoreWarn extends BaseEntity{
    private static final long serialVersionUID = 1L;
    private String RWID;
    private String WARN_TYPE;            //     预警指标类型
    private String WARN_TITLE;           //     预警指标名称
    private Date WARN_ENDTIME;           //     预警终止时间
    private Date WARN_STARTTIME;         //     预警开始时间
    private String SYS_CREATOR;          //     创建人员
    private Date SYS_CREATETIME;         //     创建时间
    private String SYS_MODIFYBY;         //     修改人员
    private Date SYS_MODIFYTIME;         //     修改时间
    private BigDecimal SYS_SORT;         //     排序
    private String SYS_PID;
    /**
     * Boxed Short, so the value can be null; unboxing a null into short throws
     * NullPointerException, so callers check first. SYS_STATUS below works the same way.
     */
    private Short SYS_AUDFLAG;
    private Short SYS_STATUS;
    private String WARN_RULE;            //     校验规则
    private String WARN_CONTENT;         //     预警阈值
    /**
     * Boxed Integer with no default; it stays null until setSHIFQY is called.
     */
    private Integer SHIFQY;  //是否启用
    public String getRWID() {
        return RWID;
    }
    public void setRWID(String RWID) {
        this.RWID = RWID == null ? null : RWID.trim();
    }
    
    public String getWARN_TYPE() {
        return WARN_TYPE;
    }
    /**
     * The only String setter here without trim, so leading or trailing spaces are kept.
     */
    public void setWARN_TYPE(String WARN_TYPE) {
        this.WARN_TYPE = WARN_TYPE;
    }
    
    public String getWARN_TITLE() {
        return WARN_TITLE;
    }
    public void setWARN_TITLE(String WARN_TITLE) {
        // Trims before storing: " a " becomes "a", a whitespace-only title becomes empty rather
        // than null, and null stays null instead of throwing.
        this.WARN_TITLE = WARN_TITLE == null ? null : WARN_TITLE.trim();
    }
    
    public Date getWARN_ENDTIME() {
        return WARN_ENDTIME;
    }
    public void setWARN_ENDTIME(Date WARN_ENDTIME) {
        // Stored by reference with no comparison against WARN_STARTTIME, so keeping start before
        // end is left to the caller.
        this.WARN_ENDTIME = WARN_ENDTIME;
    }
    
    public Date getWARN_STARTTIME() {
        return WARN_STARTTIME;
    }
    public void setWARN_STARTTIME(Date WARN_STARTTIME) {
        this.WARN_STARTTIME = WARN_STARTTIME;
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
    
    public Short getSYS_AUDFLAG() {
        return SYS_AUDFLAG;
    }
    public void setSYS_AUDFLAG(Short SYS_AUDFLAG) {
        this.SYS_AUDFLAG = SYS_AUDFLAG;
    }
    
    public Short getSYS_STATUS() {
        return SYS_STATUS;
    }
    public void setSYS_STATUS(Short SYS_STATUS) {
        this.SYS_STATUS = SYS_STATUS;
    }
    
    public String getWARN_RULE() {
        return WARN_RULE;
    }
    public void setWARN_RULE(String WARN_RULE) {
        this.WARN_RULE = WARN_RULE == null ? null : WARN_RULE.trim();
    }
    
    public String getWARN_CONTENT() {
        return WARN_CONTENT;
    }
    public void setWARN_CONTENT(String WARN_CONTENT) {
        this.WARN_CONTENT = WARN_CONTENT == null ? null : WARN_CONTENT.trim();
    }
    
	
	/**
	 * Reassigns the inherited field on each call, so the returned name is CORE_WARN regardless of
	 * earlier assignments.
	 */
	public String getMAINTABLENAME_ZLFW() {
        MAINTABLENAME_ZLFW = "CORE_WARN";
        return MAINTABLENAME_ZLFW;
    }
    public void setMAINTABLENAME_ZLFW() {
        MAINTABLENAME_ZLFW = "CORE_WARN";
    }
	public Integer getSHIFQY() {
		return SHIFQY;
	}
	/**
	 * Assigns without this., relying on the parameter's different case; a parameter named SHIFQY
	 * would shadow the field and the value would be lost.
	 */
	public void setSHIFQY(Integer sHIFQY) {
		SHIFQY = sHIFQY;
	}
	
    
   
}
