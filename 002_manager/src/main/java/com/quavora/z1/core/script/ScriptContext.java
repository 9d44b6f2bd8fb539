package com.quavora.z1.core.script;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.SqlExecutor;

/**
 * 脚本上下文（脚本中的变量 cxt）：脚本的变量，以及执行带 #{...} 参数的SQL
 */
public class ScriptContext extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public List<Map<String, Object>> exceSelectSql(String sql, Map<String, Object> vars) {
		return Context.getInstance().getBean(SqlExecutor.class).selectList(sql, vars);
	}

	public int exceUpdateSql(String sql, Map<String, Object> vars) {
		return Context.getInstance().getBean(SqlExecutor.class).update(sql, vars);
	}
}
