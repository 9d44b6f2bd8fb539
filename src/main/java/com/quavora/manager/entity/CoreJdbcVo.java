/*
 * Subclass of the platform's CoreJdbcVo that adds only its serialVersionUID.
 */
package com.quavora.manager.entity;

/**
 * 数据库连接配置（模块内使用，与平台的配置相同）
 */
public class CoreJdbcVo extends com.quavora.z1.core.common.entity.CoreJdbcVo {
	private static final long serialVersionUID = 1L;
}
