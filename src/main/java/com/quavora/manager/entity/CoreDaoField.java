/*
 * Describes one field of a data source operation; its only behaviour is computing a formula value
 * into the parameters.
 */
package com.quavora.manager.entity;

import java.util.Map;

import com.quavora.z1.core.context.Context;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据源操作的字段：列 name，值 value（#{参数}、常量，或 isFormular 时为Groovy公式），类型 type（DATE、DATETIME 时转为日期）
 */
@Getter
@Setter
public class CoreDaoField {
	private String name;
	private String value;
	private String type;
	private Boolean isFormular = false;

	/**
	 * 公式字段：按参数计算 value，结果放入参数 name
	 */
	public void processFormularValue(Map<String, Object> params) throws Exception {
		if (!Boolean.TRUE.equals(isFormular)) {
			return;
		}
		// The script receives the whole params map, and its result overwrites any entry already
		// stored under name, so later fields read the computed value.
		params.put(name, Context.getInstance().scriptEngineService.evalGroovyScript(value, params).getObj());
	}
}
