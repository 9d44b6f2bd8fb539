/*
 * Adds cookies scoped to the application's context path, either as browser-session cookies or with
 * an explicit lifetime in seconds.
 */
package com.quavora.z1.core.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookie工具
 */
public class CookieUtil {

	/**
	 * 浏览器关闭前有效的cookie
	 */
	public static void setCookie(String name, String value, HttpServletRequest request, HttpServletResponse response) {
		setCookie(name, value, -1, request, response);
	}

	public static void setCookie(String name, String value, int maxAge, HttpServletRequest request, HttpServletResponse response) {
		Cookie cookie = new Cookie(name, value);
		// An application at the root has an empty context path, so "/" is used to make the cookie
		// cover every page.
		cookie.setPath(request.getContextPath().isEmpty() ? "/" : request.getContextPath());
		// -1 keeps it until the browser closes, 0 asks the browser to delete it, a positive value
		// is a lifetime in seconds.
		cookie.setMaxAge(maxAge);
		response.addCookie(cookie);
	}
}
