/*
 * Makes new ids from random UUIDs, and reads the connected database's product name to choose a DDL
 * template directory.
 */
package com.quavora.z1.core.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 公共工具服务
 */
@Service
public class UtilServiceImpl {
	@Autowired
	DataSource dataSource;

	/**
	 * 32位大写的新id
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	public static String getUUID16() {
		// Keeps only the first 16 of the 32 hex characters, so these ids collide more easily than
		// full ones.
		return getUUID().substring(0, 16);
	}

	/**
	 * 数据库类型，即DDL模板目录名；MariaDB按mysql处理
	 */
	public String getDBType() throws SQLException {
		// The connection is borrowed only to read metadata and is closed by the try block.
		try (Connection conn = dataSource.getConnection()) {
			String name = conn.getMetaData().getDatabaseProductName().toLowerCase();
			// Any product name containing mysql or mariadb maps to "mysql"; any other name is
			// returned lowercased as it is.
			return name.contains("mysql") || name.contains("mariadb") ? "mysql" : name;
		}
	}
}
