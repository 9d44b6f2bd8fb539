/*
 * Formats dates as text and parses text with a fixed list of accepted layouts.
 */
package com.quavora.z1.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 日期工具
 */
public class DateUtils {
	/**
	 * The first entry is the output layout for format; tryParse tries them in this order.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss",
			"yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd", "yyyy-MM-dd'T'HH:mm:ss" };

	public String formatDate(Date date, String pattern) {
		// A new SimpleDateFormat on each call, so no formatter instance is shared between threads.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String format(Date date) {
		return DateFormatUtils.format(date, PATTERNS[0]);
	}

	public static String formatNowToDate() {
		return format(new Date());
	}

	/**
	 * 按常见格式解析日期，无法解析时为null
	 */
	public static Date tryParse(String text) {
		// Null, empty or whitespace-only text gives null without trying any layout.
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		try {
			// Strict parsing refuses out-of-range days or months instead of rolling them over; any
			// failure becomes null.
			return org.apache.commons.lang3.time.DateUtils.parseDateStrictly(text.trim(), PATTERNS);
		} catch (Exception e) {
			return null;
		}
	}
}
