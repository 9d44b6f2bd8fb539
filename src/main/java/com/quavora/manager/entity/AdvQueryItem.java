/*
 * Carries one quick or advanced query condition for a data source as plain fields with Lombok
 * accessors; val and val1 are untyped Objects, and the class has no logic of its own.
 */
package com.quavora.manager.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据源的快速、高级查询条件：列 name，类型 type，值 val（区间时另有 val1），custom 为自定义条件
 */
@Getter
@Setter
public class AdvQueryItem {
	public enum AdvQueryType {
		equeal, between, in, greaterThan, greaterThanEqual, lessThan, lessThanEqual, like
	}

	private String id;
	private String name;
	private AdvQueryType type;
	private Object val;
	private Object val1;
	private String fieldDataType;
	private String custom;
}
