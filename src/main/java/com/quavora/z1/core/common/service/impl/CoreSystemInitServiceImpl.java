/*
 * Checks a database connection, and checks whether platform setup has run by looking for the
 * CORE_TABLES table. isSystemInit takes its settings from the given CoreJdbcVo and replaces any
 * blank field with the matching spring.datasource value from Context's ConfigService. Context must
 * therefore be bound before isSystemInit is called.
 */
package com.quavora.z1.core.common.service.impl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.quavora.z1.core.common.entity.CoreJdbcVo;
import com.quavora.z1.core.common.service.CoreSystemInitService;
import com.quavora.z1.core.config.ConfigService;
import com.quavora.z1.core.context.Context;

/**
 * 平台初始化检查：库中已有平台表模型表（CORE_TABLES）即为已初始化
 */
@Service
public class CoreSystemInitServiceImpl implements CoreSystemInitService {

	@Override
	public String testConnect(String driver, String url, String username, String password) {
		// The connection is opened only to prove it works and is closed at once by
		// try-with-resources. Any Throwable, including a missing driver class, becomes the
		// returned text.
		try (Connection conn = connect(driver, url, username, password)) {
			return "";
		} catch (Throwable e) {
			// Some exceptions carry no message, so toString supplies the class name instead,
			// keeping the result non-empty on failure.
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
	}

	@Override
	public boolean isSystemInit(CoreJdbcVo jdbc) throws Exception {
		ConfigService config = Context.getInstance().config;
		try (Connection conn = connect(or(jdbc.getDriver(), config.getConfigInfo("spring.datasource.driver")),
				or(jdbc.getUrl(), config.getConfigInfo("spring.datasource.url")),
				or(jdbc.getUsername(), config.getConfigInfo("spring.datasource.username")),
				or(jdbc.getPassword(), config.getConfigInfo("spring.datasource.password")));
				ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), null, "CORE_TABLES", new String[] { "TABLE" })) {
			// True as soon as the metadata returns one table row matching CORE_TABLES in the
			// connection's catalog.
			return rs.next();
		}
	}

	@Override
	public String getSysInitVerFromConfig() {
		return Context.getInstance().config.getConfigInfo("quavora.init-version");
	}

	private static String or(String value, String dflt) {
		// Example: null or "  " takes the configured default, while "x" is kept.
		return StringUtils.isBlank(value) ? dflt : value;
	}

	private static Connection connect(String driver, String url, String username, String password) throws Exception {
		if (StringUtils.isNotBlank(driver)) {
			// Loading the class registers the driver; with a blank driver, DriverManager must find
			// one from the URL.
			Class.forName(driver);
		}
		// The 10-second login timeout is static on DriverManager, so it applies to every
		// connection opened through it afterwards.
		DriverManager.setLoginTimeout(10);
		return DriverManager.getConnection(url, username, password);
	}
}
