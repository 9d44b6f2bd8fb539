/*
 * Holds one version record as a bean on BaseEntity: six trimmed string values, a timestamp of its
 * own beside the audit stamps, and creator and modifier names. Every String setter trims its input
 * and keeps null as null. The Date setters store their argument unchanged. Both the getter and the
 * no-argument setter fix the inherited MAINTABLENAME_ZLFW field to "CORE_VERSION".
 */
package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

/**
 * 版本信息
 */
public class CoreVersion extends BaseEntity{
	/**
	 * Serialization id fixed at 1.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * ID
     */
    private String RWID;

    /**
     * 所属系统
     */
    private String VER_SUOSXT;

    /**
     * 版本
     */
    private String VER_BANB;

    /**
     * 描述
     */
    private String VER_MIAOS;

    /**
     * 更新包路径
     */
    private String VER_GENGXBLJ;

    /**
     * 更新时间
     */
    private Date VER_GENGXSJ;

    /**
     * 创建时间
     */
    private Date SYS_CREATETIME;

    /**
     * 创建人
     */
    private String SYS_CREATOR;

    /**
     * 修改人
     */
    private String SYS_MODIFYBY;

    /**
     * 修改时间
     */
    private Date SYS_MODIFYTIME;

    /**
     * 更新日志
     */
    private String VER_GENGXRZ;

    public String getRWID() {
        return RWID;
    }

    public void setRWID(String RWID) {
        this.RWID = RWID == null ? null : RWID.trim();
    }

    public String getVER_SUOSXT() {
        return VER_SUOSXT;
    }

    public void setVER_SUOSXT(String VER_SUOSXT) {
        this.VER_SUOSXT = VER_SUOSXT == null ? null : VER_SUOSXT.trim();
    }

    public String getVER_BANB() {
        return VER_BANB;
    }

    public void setVER_BANB(String VER_BANB) {
        // The text is trimmed, so " 1.2 " is stored as "1.2"; nothing checks its format.
        this.VER_BANB = VER_BANB == null ? null : VER_BANB.trim();
    }

    public String getVER_MIAOS() {
        return VER_MIAOS;
    }

    public void setVER_MIAOS(String VER_MIAOS) {
        this.VER_MIAOS = VER_MIAOS == null ? null : VER_MIAOS.trim();
    }

    public String getVER_GENGXBLJ() {
        return VER_GENGXBLJ;
    }

    public void setVER_GENGXBLJ(String VER_GENGXBLJ) {
        // Only outer whitespace is trimmed; the value is not otherwise normalized or checked.
        this.VER_GENGXBLJ = VER_GENGXBLJ == null ? null : VER_GENGXBLJ.trim();
    }

    public Date getVER_GENGXSJ() {
        return VER_GENGXSJ;
    }

    public void setVER_GENGXSJ(Date VER_GENGXSJ) {
        // Dates are stored by reference as the same object the caller passed, so later changes to
        // that Date object show through here.
        this.VER_GENGXSJ = VER_GENGXSJ;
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
        this.SYS_CREATOR = SYS_CREATOR == null ? null : SYS_CREATOR.trim();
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

    public String getVER_GENGXRZ() {
        return VER_GENGXRZ;
    }

    public void setVER_GENGXRZ(String VER_GENGXRZ) {
        this.VER_GENGXRZ = VER_GENGXRZ == null ? null : VER_GENGXRZ.trim();
    }
    public String getMAINTABLENAME_ZLFW() {
		// Each read first resets the inherited field to this constant, so the getter always
		// returns it.
		MAINTABLENAME_ZLFW = "CORE_VERSION";
    	return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		// No parameter: the only value this setter writes is the same constant.
		this.MAINTABLENAME_ZLFW = "CORE_VERSION";
	}
}
