/*
 * Checked base exception for platform errors, with an optional message and no cause.
 */
package com.quavora.z1.core.base;

/**
 * 平台异常基础类
 */
public class BaseException extends Exception {
	private static final long serialVersionUID = 1L;

	public BaseException() {
		super();
	}

	public BaseException(String message) {
		super(message);
	}
}
