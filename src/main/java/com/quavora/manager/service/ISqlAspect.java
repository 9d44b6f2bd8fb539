/*
 * Hooks for SQL statements. Callbacks are registered per kind of statement: delete, update, insert
 * or select. The on methods receive parsed JSqlParser statements with their parameter map, or, for
 * select, the SQL text and its results.
 */
package com.quavora.manager.service;

import java.util.Map;

import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.update.Update;

public interface ISqlAspect {
	void addOnDeleteHandle(ISqlAspectCallBack handle);

	void addOnUpdateHandle(ISqlAspectCallBack handle);

	void addOnInsertHandle(ISqlAspectCallBack handle);

	void onDelete(Delete delete, Map<String, Object> paramMap) throws Exception;

	void onUpdate(Update update, Map<String, Object> paramMap) throws Exception;

	void onInsert(Insert insert, Map<String, Object> paramMap) throws Exception;

	void onSelect(String sql, Object results) throws Exception;

	void addOnSelectHandle(ISqlAspectCallBack handle);

}
