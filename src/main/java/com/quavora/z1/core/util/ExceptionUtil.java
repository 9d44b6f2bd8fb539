/*
 * Turns an exception into its full stack trace as one string.
 */
package com.quavora.z1.core.util;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 异常工具
 */
public class ExceptionUtil {

	public static String getStackMsg(Exception e) {
		return ExceptionUtils.getStackTrace(e);
	}
}
