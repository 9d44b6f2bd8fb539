/*
 * A HashMap of script variables that can also run SQL through the SqlExecutor bean, which it
 * fetches from Context on each call. A select is paged when page and limit are both present. An
 * update returns the executor's result.
 */
package com.quavora.z1.core.script;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.github.pagehelper.Page;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.SqlExecutor;

/**
 * 脚本上下文（脚本中的变量 cxt）：脚本的变量，以及执行带 #{...} 参数的SQL
 */
public class ScriptContext extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	/**
	 * 参数中有 page、limit 时按页取，结果带总数
	 */
	public List<Map<String, Object>> exceSelectSql(String sql, Map<String, Object> vars) {
		SqlExecutor executor = Context.getInstance().getBean(SqlExecutor.class);
		Object page = vars == null ? null : vars.get("page");
		Object limit = vars == null ? null : vars.get("limit");
		if (page == null || limit == null) {
			return executor.selectList(sql, vars);
		}
		// page and limit are parsed from their text, so a non-numeric value throws
		// NumberFormatException.
		Page<Map<String, Object>> ret = new Page<>(Integer.parseInt(page.toString()), Integer.parseInt(limit.toString()));
		// The total is read from column TOTAL of a count over the whole query used as a subquery.
		// With page 3 and limit 10, PageHelper's start row is 20, so the data query ends in LIMIT
		// 20,10.
		ret.setTotal(((Number) executor.selectList("SELECT COUNT(1) TOTAL FROM (" + sql + ") T", vars).get(0).get("TOTAL")).longValue());
		ret.addAll(executor.selectList(sql + " LIMIT " + ret.getStartRow() + "," + ret.getPageSize(), vars));
		return ret;
	}

	public int exceUpdateSql(String sql, Map<String, Object> vars) {
		return Context.getInstance().getBean(SqlExecutor.class).update(sql, vars);
	}
}
