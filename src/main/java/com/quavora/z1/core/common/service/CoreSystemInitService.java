/*
 * Database checks made before platform setup: a test connection, whether setup has already run,
 * and the configured init version.
 */
package com.quavora.z1.core.common.service;

import com.quavora.z1.core.common.entity.CoreJdbcVo;

/**
 * 平台初始化前的数据库检查
 */
public interface CoreSystemInitService {
	/**
	 * 测试连接，成功返回空串，否则返回错误信息
	 */
	String testConnect(String driver, String url, String username, String password);

	boolean isSystemInit(CoreJdbcVo jdbc) throws Exception;

	String getSysInitVerFromConfig();
}
