/*
 * Serializable base for entities, carrying a field for the entity's main table name.
 */
package com.quavora.z1.core.base;

import java.io.Serializable;

/**
 * 实体基础类
 */
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 实体对应的主表名 */
	protected String MAINTABLENAME_ZLFW;
}
