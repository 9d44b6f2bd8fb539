/*
 * Tests a JDBC connection from raw settings, tells whether the system behind a CoreJdbcVo is
 * initialised, and reads the configured init version.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreJdbcVo;

public interface CoreSystemInitService {
	String testConnect(String url, String username, String password, String driver);

	Boolean isSystemInit(CoreJdbcVo coreJdbcVo);

	String getSysInitVerFromConfig();

}
