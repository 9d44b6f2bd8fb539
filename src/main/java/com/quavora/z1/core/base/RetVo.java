/*
 * Common response envelope holding an OK or ERROR state, a message and a payload, built through
 * static factories.
 */
package com.quavora.z1.core.base;

import java.io.Serializable;

/**
 * 统一返回结果：状态、消息、数据
 */
public class RetVo implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum retstate {
		OK, ERROR
	}

	private retstate state;
	private String msg;
	private Object obj;

	public static RetVo getNewInstance(retstate state, String msg, Object obj) {
		return fill(new RetVo(), state, msg, obj);
	}

	/**
	 * Generic so that RetPageVo can reuse the same filling and get its own type back without a
	 * cast.
	 */
	protected static <T extends RetVo> T fill(T ret, retstate state, String msg, Object obj) {
		ret.setState(state);
		ret.setMsg(msg);
		ret.setObj(obj);
		return ret;
	}

	/**
	 * Shorthand for an OK result carrying the given message and payload.
	 */
	public static RetVo success(String msg, Object obj) {
		return getNewInstance(retstate.OK, msg, obj);
	}

	/**
	 * Shorthand for an ERROR result; ExceptionAdvice builds the same shape with a null payload.
	 */
	public static RetVo error(String msg, Object obj) {
		return getNewInstance(retstate.ERROR, msg, obj);
	}

	public retstate getState() {
		return state;
	}

	public void setState(retstate state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
