package com.quavora.z1.core.util;

/**
 * SQL工具
 */
public class SqlUtils {

	/**
	 * 资源 resid 上按 key（ROLE 角色、RES 资源）设定的数据权限条件；平台未给这些列表设定数据权限，条件为空
	 */
	public static String getConditionByKey(String resid, String key) {
		// Both arguments are ignored, so the result is the same for every resource and key.
		return "";
	}
}
