/*
 * Catches any Exception thrown from a controller handler, logs it at warn level, and returns a
 * RetVo ERROR body in place of the container's error page.
 */
package com.quavora.z1.core.framework;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

import com.quavora.z1.core.base.RetVo;

/**
 * 处理器抛出的异常统一转为 RetVo ERROR
 */
@ControllerAdvice
public class ExceptionAdvice {
	private static final Logger LOG = LoggerFactory.getLogger(ExceptionAdvice.class);

	@ResponseBody
	@ExceptionHandler(Exception.class)
	public RetVo handle(Exception e) {
		LOG.warn("request failed", e);
		// Falls back to toString when the exception has no message, so the client sees at least
		// the exception class.
		return RetVo.getNewInstance(RetVo.retstate.ERROR, e.getMessage() != null ? e.getMessage() : e.toString(), null);
	}
}
