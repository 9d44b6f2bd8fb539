/*
 * String helpers: a blank test on any object's text form, and stripping every leading and trailing
 * copy of one character, so ",,a," with ',' gives "a".
 */
package com.quavora.z1.core.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isEmpty(Object o) {
		return o == null || o.toString().trim().isEmpty();
	}

	/**
	 * 去掉两端的字符 c，null 时为 null
	 */
	public static String trimChar(String s, char c) {
		return org.apache.commons.lang3.StringUtils.strip(s, String.valueOf(c));
	}
}
