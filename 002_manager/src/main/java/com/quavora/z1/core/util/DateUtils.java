package com.quavora.z1.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	public String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
