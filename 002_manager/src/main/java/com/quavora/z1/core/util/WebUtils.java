package com.quavora.z1.core.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求相关工具
 */
public class WebUtils {

	public static boolean isIEBrowser(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		return agent != null && (agent.contains("MSIE") || agent.contains("Trident"));
	}
}
