/*
 * Maps one CORE_DICTIONARYMX entry of the dictionary named by ZDZ_DICTIONARYID. In tree
 * dictionaries, SYS_PARENTID names the parent and SYS_PARENTS holds the id path ending in the
 * entry's own id, the same form CORE_RES uses. SYS_SORT here is an Integer. The table-name
 * accessors pin the inherited MAINTABLENAME_ZLFW to CORE_DICTIONARYMX.
 */
package com.quavora.manager.entity;

import com.quavora.z1.core.base.BaseEntity;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据字典明细（CORE_DICTIONARYMX），树形字典用 SYS_PARENTID/SYS_PARENTS
 */
@Getter
@Setter
public class CoreDictionarymx extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 任务ID */
	private String RWID;
	/** 所属字典ID */
	private String ZDZ_DICTIONARYID;
	/** 编号 */
	private String ZDZ_BIANH;
	/** 名称 */
	private String ZDZ_MINGC;
	/** 字典值（可为JSON） */
	private String ZDZ_ZIDZ;
	/** 父节点ID */
	private String SYS_PARENTID;
	/** 父节点路径（id_id_..._自身id） */
	private String SYS_PARENTS;
	/** 顺序 */
	private Integer SYS_SORT;
	/** 创建人 */
	private String SYS_CREATOR;
	/** 创建时间 */
	private Date SYS_CREATETIME;
	/** 修改人 */
	private String SYS_MODIFYBY;
	/** 修改时间 */
	private Date SYS_MODIFYTIME;
	/** 是否启用 */
	private Integer SYS_STATUS;

	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_DICTIONARYMX";
		return MAINTABLENAME_ZLFW;
	}

	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_DICTIONARYMX";
	}
}
