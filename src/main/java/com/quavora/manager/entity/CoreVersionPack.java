/*
 * Carries one CORE_VERSION_PACK record as a bean on top of BaseEntity. Every field has a getter
 * and setter that store the value exactly as given, with no trimming or checks. The table name is
 * not kept as data: both MAINTABLENAME_ZLFW methods write the constant into the inherited field,
 * so the getter returns CORE_VERSION_PACK whatever was assigned before.
 */
package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

/** 
* 类名称:CoreVersionPack
*/
public class CoreVersionPack extends BaseEntity{
	private static final long serialVersionUID = 1L;
	/**
	 * Stored untrimmed, so surrounding spaces survive into the value, unlike the trimming setters
	 * in CoreWarn.
	 */
	private String RWID;
    private String VERP_SUOSXT;          //     系统
    private String VERP_BANB;            //     版本
    private String VERP_MIAOS;           //     描述
    private String VERP_GENGXBLJ;        //     更新包路径
    /**
     * Date is mutable and the accessors pass the same reference through, so changing a returned or
     * supplied Date also changes this entity; the same holds for the other Date fields.
     */
    private Date VERP_GENGXSJ;           //     更新时间
    private Date SYS_CREATETIME;         //     创建时间
    private String SYS_CREATOR;          //     创建人员
    private String SYS_MODIFYBY;         //     修改人
    private Date SYS_MODIFYTIME;         //     修改时间
    private String VERP_GENGXRZ;         //     文件内容
    private String VERP_JSON;
    
    public String getRWID() {
        return RWID;
    }
    public void setRWID(String RWID) {
        this.RWID = RWID;
    }
    
    public String getVERP_SUOSXT() {
        return VERP_SUOSXT;
    }
    public void setVERP_SUOSXT(String VERP_SUOSXT) {
        this.VERP_SUOSXT = VERP_SUOSXT;
    }
    
    public String getVERP_BANB() {
        return VERP_BANB;
    }
    public void setVERP_BANB(String VERP_BANB) {
        this.VERP_BANB = VERP_BANB;
    }
    
    public String getVERP_MIAOS() {
        return VERP_MIAOS;
    }
    public void setVERP_MIAOS(String VERP_MIAOS) {
        this.VERP_MIAOS = VERP_MIAOS;
    }
    
    public String getVERP_GENGXBLJ() {
        return VERP_GENGXBLJ;
    }
    public void setVERP_GENGXBLJ(String VERP_GENGXBLJ) {
        this.VERP_GENGXBLJ = VERP_GENGXBLJ;
    }
    
    public Date getVERP_GENGXSJ() {
        return VERP_GENGXSJ;
    }
    public void setVERP_GENGXSJ(Date VERP_GENGXSJ) {
        this.VERP_GENGXSJ = VERP_GENGXSJ;
    }
    
    public Date getSYS_CREATETIME() {
        return SYS_CREATETIME;
    }
    public void setSYS_CREATETIME(Date SYS_CREATETIME) {
        this.SYS_CREATETIME = SYS_CREATETIME;
    }
    
    public String getSYS_CREATOR() {
        return SYS_CREATOR;
    }
    public void setSYS_CREATOR(String SYS_CREATOR) {
        this.SYS_CREATOR = SYS_CREATOR;
    }
    
    public String getSYS_MODIFYBY() {
        return SYS_MODIFYBY;
    }
    public void setSYS_MODIFYBY(String SYS_MODIFYBY) {
        this.SYS_MODIFYBY = SYS_MODIFYBY;
    }
    
    public Date getSYS_MODIFYTIME() {
        return SYS_MODIFYTIME;
    }
    public void setSYS_MODIFYTIME(Date SYS_MODIFYTIME) {
        this.SYS_MODIFYTIME = SYS_MODIFYTIME;
    }
    
    public String getVERP_GENGXRZ() {
        return VERP_GENGXRZ;
    }
    public void setVERP_GENGXRZ(String VERP_GENGXRZ) {
        this.VERP_GENGXRZ = VERP_GENGXRZ;
    }

    public String getVERP_JSON() {
		return VERP_JSON;
	}
	/**
	 * Works without this. only because the parameter name differs in case from the field; renaming
	 * it to VERP_JSON would turn the line into a self-assignment and the value would be lost.
	 */
	public void setVERP_JSON(String vERP_JSON) {
		VERP_JSON = vERP_JSON;
	}
	
	
	/**
	 * Reassigns the inherited field before returning it, so any value placed there by other code
	 * is overwritten on every read.
	 */
	public String getMAINTABLENAME_ZLFW() {
        MAINTABLENAME_ZLFW = "CORE_VERSION_PACK";
        return MAINTABLENAME_ZLFW;
    }
    public void setMAINTABLENAME_ZLFW() {
        MAINTABLENAME_ZLFW = "CORE_VERSION_PACK";
    }

	
	
}
