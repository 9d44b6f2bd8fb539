/*
 * MyBatis mapper for CoreTables that adds to BaseMapper several lookups by table name, a data
 * count, deletes of a table's columns, links and indexes by table id, and list queries driven by a
 * parameter map.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreTables;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CoreTablesMapper extends BaseMapper<CoreTables> {

    public Integer getTableDataCount(String tableName);

    public Integer deleteColumnsByTableId(String TABLEID);

    public Integer deleteLinksByTableId(String TABLEID);

    public Integer deleteIndexsByTableId(String TABLEID);

    public List<Map<String, String>> selectTableModel(String tableName);

    public CoreTables selectModelByTableName(String tableName);

    public String selectTableName(String tableName);

    /**
     * The two arguments reach the mapped SQL under the names RWID and MX_BIANH, and the count
     * comes back as a Long.
     */
    public Long getTableNameCount(@Param("RWID") String tableId, @Param("MX_BIANH") String tableName);

    List<CoreTables> selectListExt(Map<String, Object> params) throws Exception;

    List<CoreTables> selectListByTableNames(Map<String, Object> tableNames) throws Exception;

}
