/*
 * Checked exception with a fixed message and no cause.
 */
package com.quavora.z1.core.security.exception;

/**
 * 未登录
 */
public class NoLoginException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoLoginException() {
		super("用户未登录");
	}
}
