/*
 * Connection settings for a database check, with Lombok accessors plus an empty and a
 * four-argument constructor. CoreSystemInitServiceImpl replaces blank fields with configured
 * values.
 */
package com.quavora.z1.core.common.entity;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 数据库连接配置
 */
@Data
@NoArgsConstructor
public class CoreJdbcVo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String driver;
	private String url;
	private String username;
	private String password;

	public CoreJdbcVo(String driver, String url, String username, String password) {
		this.driver = driver;
		this.url = url;
		this.username = username;
		this.password = password;
	}
}
