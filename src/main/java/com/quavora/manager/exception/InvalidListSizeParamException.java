/*
 * Exception that carries the caller's message, handed unchanged to the BaseException constructor.
 */
package com.quavora.manager.exception;

import com.quavora.z1.core.base.BaseException;

/**
 * 类名称:InvalidListSizeParamException
 */
public class InvalidListSizeParamException extends BaseException {
	private static final long serialVersionUID = 1L;

	public InvalidListSizeParamException(String message) {
		super(message);
	}

}
