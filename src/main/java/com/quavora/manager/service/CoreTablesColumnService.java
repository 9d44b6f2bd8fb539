package com.quavora.manager.service;

import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.entity.CoreTablesColumn;
import com.quavora.z1.core.base.BaseKeyValue;
import com.quavora.z1.core.base.BaseService;

import java.util.List;
import java.util.Map;

/**
 * Service for the column definitions of a table model.
 */
public interface CoreTablesColumnService extends BaseService<CoreTablesColumn> {
	List<BaseKeyValue> findColumnKeyValuesByTabId(String tabId);

	// 根据表id查询字段名称
	List<BaseKeyValue> findColumnDataType(String tabId, boolean filterPk) throws Exception;

	/**
	 * Like findColumnKeyValuesByTabId, but with primary key columns left out.
	 */
	List<BaseKeyValue> findColumnKeyValuesFilterPkByTabId(String tabId) throws Exception;

	/**
	 * The rwid is passed so that an existing column can keep its own name.
	 */
	Boolean isExistsColumnName(String rwid, String tabId, String columnName) throws Exception;

	List<CoreTablesColumn> findColumnByTabsname(String tabsname);

	/**
	 * rwids is a single string; the result maps keys to tables with their columns.
	 */
	Map<String, CoreTables> findColumnsByRwids(String rwids);

	List<CoreTablesColumn> findColumnsByTableId(String id) throws Exception;

	/**
	 * Updates a column using values taken from syncing with the database.
	 */
	int modifyFromSyncColumn(CoreTablesColumn entity) throws Exception;

}
