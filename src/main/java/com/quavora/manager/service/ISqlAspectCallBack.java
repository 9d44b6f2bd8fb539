/*
 * Callback registered through ISqlAspect; doCheck receives the SQL and its parameter and may throw
 * any Exception.
 */
package com.quavora.manager.service;

public interface ISqlAspectCallBack {

	void doCheck(String sql, Object parameter) throws Exception;

}
