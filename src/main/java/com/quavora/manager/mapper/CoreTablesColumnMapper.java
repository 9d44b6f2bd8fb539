/*
 * Spring repository for CoreTablesColumn that adds reads keyed by table id, by table name or by a
 * String of RWIDs, key-value lists for a table, and two Long counts.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreTablesColumn;
import com.quavora.z1.core.base.BaseKeyValue;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 类名称:CoreTablesColumnMapper
 */

@Repository
public interface CoreTablesColumnMapper extends BaseMapper<CoreTablesColumn> {

	public List<CoreTablesColumn> selectByTableId(String tableid);

	public List<BaseKeyValue> selectKeyValuesByTabId(@Param("MXZD_TABLEID") String tableid);

	/**
	 * Uses the same key as selectKeyValuesByTabId, bound as MXZD_TABLEID, but declares throws
	 * Exception.
	 */
	public List<BaseKeyValue> selectKeyValuesFilterPkByTabId(@Param("MXZD_TABLEID") String tableid) throws Exception;

	public Long getNotSyncColumnCount(@Param("MXZD_TABLEID") String tableid) throws Exception;

	
	public Long getColunmNameCount(@Param("RWID") String rwid,@Param("MXZD_TABLEID") String tableid,@Param("MXZD_BIANH") String mxzdBianh) throws Exception;

	public List<CoreTablesColumn> selectColumnByTabsname(@Param("tablesname") String tablesname);

	/**
	 * All ids arrive as one String under rwids rather than as a collection.
	 */
	List<CoreTablesColumn> selectColumnsByRwids(@Param("rwids") String rwids);

	
}
