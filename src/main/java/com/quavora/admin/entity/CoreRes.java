package com.quavora.admin.entity;

import java.util.Date;

import com.quavora.z1.core.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 资源（CORE_RES）：系统/项目、菜单、功能与按钮权限组成的一棵树。
 * RES_TYPE：A04536DED47F4716B44B18D2CD3A2521 功能，D0F4A751E3654AB3A714B8A0309D0BCB 菜单，
 * 4C5CE7CCD7124C448A82E65B965B36CC 首页设计，BB8C269F94114CAD8E0FFE530A404C64 按钮权限；
 * 系统/项目行的 RELE_RES_ID 等于自身 RWID。菜单的 RELE_RES_ID 指向功能，功能的 RELE_RES_ID 指向页面模型。
 */
@Getter
@Setter
public class CoreRes extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Both TYPE_MENU and TYPE_HOMEPAGE count as menus in CoreResServiceImpl.isMenu. Adding or
	 * modifying either one regenerates its button rights from the linked function's page model.
	 */
	public static final String TYPE_MENU = "D0F4A751E3654AB3A714B8A0309D0BCB";
	public static final String TYPE_HOMEPAGE = "4C5CE7CCD7124C448A82E65B965B36CC";
	/**
	 * TYPE_BUTTON rows are created and removed under a menu by syncButtons. TYPE_BUTTON2 rows are
	 * also treated as buttons when a menu is deleted, but the sync never creates or removes them.
	 */
	public static final String TYPE_BUTTON = "BB8C269F94114CAD8E0FFE530A404C64";
	public static final String TYPE_BUTTON2 = "CCCA1C15284D481E88C7CA2B828EFBED";

	/** 主键 */
	private String RWID;
	/** 编号 */
	private String OBJCODE;
	/** 名称 */
	private String OBJNAME;
	/** 资源类型 */
	private String RES_TYPE;
	/** 资源地址 */
	private String RES_ACTION;
	/** 关联资源：菜单→功能→页面模型 */
	private String RELE_RES_ID;
	/** 所属单位 */
	private String ORGID;
	/** 是否显示 */
	private Short VISIBILITY;
	/** 是否需要登录 */
	private Short ISLOGIN;
	/** 图标（CORE_FILESRES.RWID） */
	private String ICON_SMALL;
	/** 父节点 */
	private String SYS_PARENTID;
	/** 父节点路径：根到自身的id，以“_”连接 */
	private String SYS_PARENTS;
	/** 是否叶子节点 */
	private Short SYS_ISLEAF;
	/** 层级 */
	private Short SYS_LEV;
	/** 顺序 */
	private Double SYS_SORT;
	/** 创建人 */
	private String SYS_CREATOR;
	/** 创建时间 */
	private Date SYS_CREATETIME;

	/** 删除时界面所选单位（非表字段） */
	private String SELORGID;
	/** 删除时界面所在功能（非表字段） */
	private String FUNCTIONID_ZLFW;

	/**
	 * Overwrites the inherited field on every read, so the returned name is always CORE_RES
	 * whatever was stored before.
	 */
	public String getMAINTABLENAME_ZLFW() {
		MAINTABLENAME_ZLFW = "CORE_RES";
		return MAINTABLENAME_ZLFW;
	}

	/**
	 * Takes no argument, so it can only restore the fixed table name and never set another.
	 */
	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_RES";
	}
}
