/*
 * Routes parsed SQL events to handlers. Callers register ISqlAspectCallBack handles into one of
 * four lists, one each for delete, update, insert and select. Each on* method then passes the
 * event's data to every handle in its list. For write statements the handle receives the table
 * name taken from the jsqlparser statement and the value map. For selects it receives the raw SQL
 * text and the result object.
 */
package com.quavora.manager.service.impl;

import com.google.common.collect.Lists;
import com.quavora.manager.service.ISqlAspect;
import com.quavora.manager.service.ISqlAspectCallBack;

import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.update.Update;

import org.springframework.stereotype.Service;

@Service
public class SqlAspect implements ISqlAspect {

    @Override
    public void onDelete(Delete delete, Map<String, Object> values) throws Exception {
        // 获取表名
        String tableName = delete.getTable().getName();

        // 执行删除回调
        for (ISqlAspectCallBack handle : deleteCallBacks) {
            // Handles run in registration order. The first one that throws stops the rest, and the
            // exception reaches the caller.
            handle.doCheck(tableName, values);
        }
    }

    @Override
    public void onUpdate(Update update, Map<String, Object> values) throws Exception {
        // 获取表名
        String tableName = update.getTable().getName();

        // 执行更新回调
        for (ISqlAspectCallBack handle : updateCallBacks) {
            handle.doCheck(tableName, values);
        }
    }

    @Override
    public void onInsert(Insert insert, Map<String, Object> values) throws Exception {
        // 获取表名
        String tableName = insert.getTable().getName();

        // 执行插入回调
        for (ISqlAspectCallBack handle : insertCallBacks) {
            handle.doCheck(tableName, values);
        }
    }

    @Override
    public void onSelect(String selectSql, Object results) throws Exception {

        // 执行查询回调
        for (ISqlAspectCallBack handle : selectCallBacks) {
            // Unlike the write events, the first argument here is the whole SELECT text, not a
            // table name.
            handle.doCheck(selectSql, results);
        }
    }

    /**
     * The lists start empty, so an event with no registered handles does nothing.
     */
    private List<ISqlAspectCallBack> deleteCallBacks = Lists.newArrayList();
    private List<ISqlAspectCallBack> updateCallBacks = Lists.newArrayList();
    private List<ISqlAspectCallBack> insertCallBacks = Lists.newArrayList();
    private List<ISqlAspectCallBack> selectCallBacks = Lists.newArrayList();


    @Override
    public void addOnDeleteHandle(ISqlAspectCallBack handle) {
        // Nothing is deduplicated; a handle registered twice is called twice per event.
        deleteCallBacks.add(handle);

    }

    @Override
    public void addOnUpdateHandle(ISqlAspectCallBack handle) {
        updateCallBacks.add(handle);
    }

    @Override
    public void addOnInsertHandle(ISqlAspectCallBack handle) {
        insertCallBacks.add(handle);

    }

    @Override
    public void addOnSelectHandle(ISqlAspectCallBack handle) {
        selectCallBacks.add(handle);
    }

}
