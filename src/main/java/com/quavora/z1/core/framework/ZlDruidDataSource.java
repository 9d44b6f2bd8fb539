/*
 * DruidDataSource subclass with no added behaviour, giving the platform pool its own type.
 */
package com.quavora.z1.core.framework;

import com.alibaba.druid.pool.DruidDataSource;

/**
 * 平台数据源（Druid），restart() 按当前配置重建连接池
 */
public class ZlDruidDataSource extends DruidDataSource {
	private static final long serialVersionUID = 1L;
}
