/*
 * Manages the stored definitions of table columns and keeps the physical database columns in line
 * with them through CoreDbService. Adds insert a definition row. Edits first check the old and new
 * definition, then sync the physical column if the old one is marked created, and only then update
 * the row. Removals validate every id before any column is dropped. Adding, editing through modify
 * and removing each clear the whole "tableCache". Each public method runs in a transaction that
 * rolls back on any Exception.
 */
package com.quavora.manager.service.impl;

import com.google.common.collect.ImmutableList;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.entity.CoreTablesColumn;
import com.quavora.manager.mapper.CoreTablesColumnMapper;
import com.quavora.manager.mapper.CoreTablesMapper;
import com.quavora.manager.service.CoreDbService;
import com.quavora.manager.service.CoreDictionaryService;
import com.quavora.manager.service.CoreTablesColumnService;
import com.quavora.z1.core.base.BaseKeyValue;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 表明细字段 接口实现类
 */
@CacheConfig(cacheNames = "tableCache")
@Transactional(rollbackFor = Exception.class)
@Service
public class CoreTablesColumnServiceImpl extends BaseServiceImpl<CoreTablesColumn> implements CoreTablesColumnService {
    @Autowired
    CoreTablesColumnMapper coreTablesColumnMapper;
    @Autowired
    CoreTablesMapper coreTablesMapper;
    @Autowired
    CoreDbService coreDbService;
    @Autowired
    CoreDictionaryService coreDicitionaryService;

    @CacheEvict(allEntries = true)
    @Override
    public CoreTablesColumn addEntity(CoreTablesColumn entity) throws Exception {
        // A key is generated on every call but becomes the row id only when the caller supplied
        // none. It is also passed as the row-id argument of the duplicate-name check below.
        String key = UtilServiceImpl.getUUID();
        if(StringUtils.isBlank(entity.getRWID())){
            entity.setRWID(key);
        }
        //判断字段是否已经存在
        Boolean bRet = this.isExistsColumnName(key, entity.getMXZD_TABLEID(), entity.getMXZD_BIANH());
        // Duplicate check is scoped to the column's table and its name (MXZD_BIANH), so the same
        // name may exist in other tables.
        if(bRet){
            throw new Exception("字段【"+entity.getMXZD_BIANH()+"】已存在");
        }
        if(null == entity.getSYS_SORT()){
            entity.setSYS_SORT(0.0);
        }
        coreTablesColumnMapper.insertSelective(entity);
        // Re-reads the row so the caller gets the stored values, including database-side defaults,
        // not just the fields that were set.
        entity = coreTablesColumnMapper.selectByPrimaryKey(entity.getRWID());
        return entity;
    }

    @CacheEvict(allEntries = true)
    @Override
    public int removeByIds(List<String> ids) throws Exception {
        //安全校验
        for(String id : ids){
            String name = coreTablesColumnMapper.selectByPrimaryKey(id).getMXZD_BIANH();
            if("RWID".equals(name)){
                throw new Exception("选择的字段中包含主键字段【"+name+"】，不可删除");
            }
            if(name.startsWith("SYS_")){
                throw new Exception("选择的字段中包含系统字段【"+name+"】，不可删除");
            }

        }
        //业务处理
        //从物理表中删除对应的字段，同时也从Z1内部表中删除对应的信息。
        for(String id : ids){
            CoreTablesColumn column = coreTablesColumnMapper.selectByPrimaryKey(id);
            CoreTables tb = coreTablesMapper.selectByPrimaryKey(column.getMXZD_TABLEID());
            //如果字段已创建，并且在物理表中存在，则需要判断表中是否存在数据
            if(column.getMXZD_SHIFCJ().shortValue() == 1){
                if(coreDbService.isColumnExists(tb, column)){
                    int recCount = coreDbService.getTableRecordCount(tb);
                    if(recCount>0){
                        String columnName = column.getMXZD_BIANH() ;
                        throw new Exception(String.format("表【%s】存在数据,无法删除字段【%s】",tb.getMX_BIANH(), columnName));
                    }
                }
            }
            //如果字段存在就在物理表中删除字段
            if(coreDbService.isColumnExists(tb, column)){
                coreDbService.dropColumns(ImmutableList.of(column));
            }
            //从前台配置表中删除属性字段配置
            coreTablesColumnMapper.deleteByPrimaryKey(id);
        }
        // Returns 1 whenever no exception was thrown, whatever the number of ids.
        return 1;
    }


    /**
     * Must run before the definition row is updated: it reads the old column from storage to
     * compare it with the new one. The physical table is synced only when the old column is marked
     * created, using the table's current database columns keyed by name.
     */
    private void innerModify(CoreTablesColumn newColumn) throws Exception {
        CoreTables tb = coreTablesMapper.selectByPrimaryKey(newColumn.getMXZD_TABLEID());
        CoreTablesColumn oldColumn = coreTablesColumnMapper.selectByPrimaryKey(newColumn.getRWID());

        //检查列是否可以更新
        coreDbService.beforeModifyColumnCheck(oldColumn, newColumn);
        if(oldColumn.getMXZD_SHIFCJ().shortValue() == 1){
            Map<String, CoreTablesColumn> dbColumnsMap = coreDbService.getDBColumnMap(tb.getMX_BIANH());
            coreDbService.syncColumn(tb, newColumn, dbColumnsMap);
        }

    }

    /**
     * Clears length (MXZD_ZIDCD) and/or precision (MXZD_XIAOSJD) that the type does not use. The
     * type is upper-cased first, so matching ignores case. For example "string50" keeps length and
     * loses precision, "FLOAT" keeps precision and loses length, and "INTEGER" loses both. STRING,
     * FLOAT and DATE match by prefix, while PK, INTEGER, BLOB and TEXT must match exactly.
     */
    private void checkFieldTypeLengthAndPrecision(CoreTablesColumn column){
        String fieldType = column.getMXZD_ZIDLX().toUpperCase();
        if("PK".equals(fieldType)){
            column.setMXZD_XIAOSJD(null);
        }
        String datatypeString = "STRING";
        if(fieldType.startsWith(datatypeString)){
            column.setMXZD_XIAOSJD(null);
        }
        datatypeString = "INTEGER";

        if(datatypeString.equals(fieldType)){
            column.setMXZD_ZIDCD(null);
            column.setMXZD_XIAOSJD(null);
        }
        datatypeString = "FLOAT";

        if(fieldType.startsWith(datatypeString)){
            column.setMXZD_ZIDCD(null);
        }
        datatypeString = "DATE";

        if(fieldType.startsWith(datatypeString)){
            column.setMXZD_ZIDCD(null);
            column.setMXZD_XIAOSJD(null);
        }
        if("BLOB".equals(fieldType)){
            column.setMXZD_ZIDCD(null);
            column.setMXZD_XIAOSJD(null);
        }
        if("TEXT".equals(fieldType)){
            column.setMXZD_ZIDCD(null);
            column.setMXZD_XIAOSJD(null);
        }
    }
    @CacheEvict(allEntries = true)
    @Override
    public int modify(CoreTablesColumn newColumn) throws Exception {
        // Edits through this entry point are refused for the primary key "RWID" and for any "SYS_"
        // name, the same names that removeByIds protects.
        String pkeyName = "RWID";
        if(pkeyName.equals(newColumn.getMXZD_BIANH())){
            throw new Exception("无法修改主键字段");
        }
        String sysName = "SYS_";
        if(newColumn.getMXZD_BIANH().startsWith(sysName)){
            throw new Exception("无法修改系统字段");
        }

        if(null == newColumn.getSYS_SORT()){
            newColumn.setSYS_SORT(0.0);
        }
        //自动的变更字段长度和精度
        checkFieldTypeLengthAndPrecision(newColumn);
        // Normalizing comes before innerModify, so the physical sync sees the cleaned length and
        // precision.
        innerModify(newColumn);
        return coreTablesColumnMapper.updateByPrimaryKeySelective(newColumn);
    }

    /**
     * Used by column sync: unlike modify, it has no RWID/SYS_ guard, no SYS_SORT default and no
     * cache eviction.
     */
    @Override
    public int modifyFromSyncColumn(CoreTablesColumn column) throws Exception{
        checkFieldTypeLengthAndPrecision(column);
        innerModify(column);
        return coreTablesColumnMapper.updateByPrimaryKeySelective(column);
    }

    @Override
    public List<BaseKeyValue> findColumnKeyValuesByTabId(String tbId) {
        return coreTablesColumnMapper.selectKeyValuesByTabId(tbId);
    }
    @Override
    public List<BaseKeyValue> findColumnKeyValuesFilterPkByTabId(String tbId) throws Exception {
        return coreTablesColumnMapper.selectKeyValuesFilterPkByTabId(tbId);
    }

    @Override
    public List<BaseKeyValue> findColumnDataType(String zdId,boolean bFilterPK) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("RWID", zdId);
        // Looks up dictionary entries using the given id as the "RWID" parameter.
        List<BaseKeyValue> ret = coreDicitionaryService.getDictionary(params);
        List<BaseKeyValue> list = new ArrayList<>();
        if(bFilterPK){
            for(int i =0; i<ret.size(); i++){
                BaseKeyValue kv = ret.get(i);
                // PK entries are dropped case-insensitively, so "pk" is removed as well. Other
                // entries keep their original order.
                if(!"PK".equalsIgnoreCase(kv.getCODE())){
                    list.add(kv);
                }
            }
        }else{
            list.addAll(ret);
        }
        return list;
    }

    @Override
    public Boolean isExistsColumnName(String rwid, String tableId, String columnName) throws Exception {
        Long count = coreTablesColumnMapper.getColunmNameCount(rwid, tableId, columnName);
        // A null count is treated the same as zero.
        if(null == count || count <= 0){
            return false;
        }
        return true;
    }

    @Override
    public List<CoreTablesColumn> findColumnByTabsname(String tablesName) {
        // Turns a comma-separated list into a quoted SQL list, doubling any single quote. For
        // example "A,B'C" becomes 'A','B''C'. No trimming is done, so spaces around commas stay
        // inside the quotes.
        String[] tablesNameList = tablesName.split(",");
        StringBuilder conditionBuilder = new StringBuilder();
        for (String temp : tablesNameList) {
            conditionBuilder.append("'");
            //转义单引号，防止SQL注入
            conditionBuilder.append(temp.replace("'", "''"));
            conditionBuilder.append("',");
        }
        // Removes the trailing comma left by the loop. An empty input still yields one element and
        // becomes ''.
        conditionBuilder.delete(conditionBuilder.length() - 1, conditionBuilder.length());
        return  coreTablesColumnMapper.selectColumnByTabsname(conditionBuilder.toString());
    }

    @Override
    public Map<String, CoreTables> findColumnsByRwids(String rwids) {
        // Blank input returns null, not an empty map.
        if(StringUtils.isBlank(rwids)) {
            return null;
        }
        String[] rwidsList = rwids.split(",");
        StringBuilder conditionBuilder = new StringBuilder();
        for(String temp: rwidsList) {
            conditionBuilder.append("'");
            //转义单引号，防止SQL注入
            conditionBuilder.append(temp.replace("'", "''"));
            conditionBuilder.append("',");
        }
        conditionBuilder.delete(conditionBuilder.length() - 1, conditionBuilder.length());
        List<CoreTablesColumn> list = coreTablesColumnMapper.selectColumnsByRwids(conditionBuilder.toString());
        // Groups the matched columns by their table id. Each table is loaded once, on its first
        // column, and later columns are appended to its column list. For example, columns c1 and
        // c2 of table T and c3 of table U give {T:[c1,c2], U:[c3]}.
        Map<String, CoreTables> tablesMap = new HashMap<>(8);
        for(CoreTablesColumn coreTablesColumn: list) {
            String tableid = coreTablesColumn.getMXZD_TABLEID();
            if(tablesMap.containsKey(tableid)) {
                CoreTables coreTable = tablesMap.get(tableid);
                List<CoreTablesColumn> cols = coreTable.getColumns();
                cols.add(coreTablesColumn);
                continue;
            }
            CoreTables coreTable = coreTablesMapper.selectByPrimaryKey(tableid);
            List<CoreTablesColumn> cols = new ArrayList<>(8);
            cols.add(coreTablesColumn);
            coreTable.setColumns(cols);
            tablesMap.put(tableid, coreTable);
        }
        return tablesMap;
    }
    @Override
    public List<CoreTablesColumn> findColumnsByTableId(String tbId) throws Exception {
        return coreTablesColumnMapper.selectByTableId(tbId);
    }

}
