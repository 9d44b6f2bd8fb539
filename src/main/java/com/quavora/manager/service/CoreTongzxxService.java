/*
 * Service for CoreTongzxx records. It sets the read and send status of one record by id and
 * triggers sending through a call with no arguments.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreTongzxx;
import com.quavora.z1.core.base.BaseService;

public interface CoreTongzxxService extends BaseService<CoreTongzxx> {
	void setReadStatus(String id) throws Exception;

	public void setSendStatus(String id) throws Exception;

	void sendTongzxx() throws Exception;

}
