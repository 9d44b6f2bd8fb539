/*
 * Bundles a DataRightType with organisation, role and department ids plus an integer priority, all
 * read and set through plain accessors without checks.
 */
package com.quavora.manager.entity;

import java.io.Serializable;

//数据权限的设定项数据类
public class DataRightItem implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant carries a fixed string returned by getValue; for every constant except none,
	 * that string equals the constant's name.
	 */
	public enum DataRightType{
		none(""),//无
		all("all"),//全部数据
		zij("zij"),//自己
		benbm("benbm"),//本部门
		benbmzs("benbmzs"),//本部门及以下
		bendw("bendw"),//本单位
		someDept("someDept"),//某些部门
		roleDataRigth("roleDataRigth");//根据数据权限角色判断数据
		
		private String value;
		
		DataRightType(String value){
			this.value=value;
		}
		
		public String getValue() {
			return value;
		}

	}
	/**
	 * Starts at 0; nothing in this class compares or orders items by it.
	 */
	int priority =0;
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	String orgid;
	String roleId;
	DataRightType type;
	/**
	 * The array is stored and returned by reference, so edits made through either side show up in
	 * the item.
	 */
	String[] deptIds;

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public DataRightType getType() {
		return type;
	}

	public void setType(DataRightType type) {
		this.type = type;
	}

	public String[] getDeptIds() {
		return deptIds;
	}

	public void setDeptIds(String[] deptIds) {
		this.deptIds = deptIds;
	}

}
