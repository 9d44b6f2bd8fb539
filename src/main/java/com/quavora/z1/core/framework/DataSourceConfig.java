/*
 * Declares the application's Druid connection pool as the dataSource bean, built from four
 * spring.datasource properties. Spring calls init after creation and close on shutdown, and unset
 * properties arrive as null.
 */
package com.quavora.z1.core.framework;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * 数据源 dataSource（spring.datasource.url/username/password/driver-class-name）
 */
@Configuration
public class DataSourceConfig {

	@Bean(name = "dataSource", initMethod = "init", destroyMethod = "close")
	public ZlDruidDataSource dataSource(Environment env) {
		ZlDruidDataSource ds = new ZlDruidDataSource();
		ds.setUrl(env.getProperty("spring.datasource.url"));
		ds.setUsername(env.getProperty("spring.datasource.username"));
		ds.setPassword(env.getProperty("spring.datasource.password"));
		ds.setDriverClassName(env.getProperty("spring.datasource.driver-class-name"));
		return ds;
	}
}
