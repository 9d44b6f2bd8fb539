/*
 * Serializable message-notification model that carries an id string (rwid) and a message text.
 * Both are set through the two-argument constructor or the setters, and the no-argument
 * constructor leaves both null.
 */
package com.quavora.manager.common;

import java.io.Serializable;

/**
 * 消息通知模型
 */
public class CoreMsgUpdate implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String rwid;
	private String msg;

	public CoreMsgUpdate() {

	}

	public CoreMsgUpdate(String rwid, String msg) {
		this.rwid = rwid;
		this.msg = msg;
	}

	public String getRwid() {
		return rwid;
	}

	public void setRwid(String rwid) {
		this.rwid = rwid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
