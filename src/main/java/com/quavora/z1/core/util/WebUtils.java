/*
 * Request helpers: spotting Internet Explorer from the User-Agent header, the client address, a
 * file name encoded for download headers, and query parameters split out of a URL.
 */
package com.quavora.z1.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求相关工具
 */
public class WebUtils {

	public static boolean isIEBrowser(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		// Trident also catches IE 11, whose agent string has no MSIE; a missing header counts as
		// not IE.
		return agent != null && (agent.contains("MSIE") || agent.contains("Trident"));
	}

	public static String getRemoteAddr(HttpServletRequest request) {
		return request.getRemoteAddr();
	}

	/**
	 * 下载文件名（UTF-8 URL编码）
	 */
	public static String getEncodeFileName(String fileName) throws UnsupportedEncodingException {
		// URLEncoder writes spaces as +, which would show literally in a download name, so they
		// become %20: "a b.txt" gives "a%20b.txt".
		return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
	}

	/**
	 * 地址中 ? 之后的参数
	 */
	public static Map<String, String> parseUrlParams(String url) throws UnsupportedEncodingException {
		Map<String, String> ret = new LinkedHashMap<>();
		// A null url, or one without '?', gives an empty map.
		int q = url == null ? -1 : url.indexOf('?');
		if (q >= 0) {
			for (String pair : url.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				// Pairs with no '=' or an empty name are skipped, and a repeated name keeps its
				// last value. Only values are decoded: "?n=a%20b" gives n = "a b".
				if (eq > 0) {
					ret.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return ret;
	}
}
