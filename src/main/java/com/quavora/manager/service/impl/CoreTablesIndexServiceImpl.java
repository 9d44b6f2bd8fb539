/*
 * Stores table index definitions and removes them together with the matching physical index.
 * Adding fills in a row id and an index name when they are blank, then returns the row as read
 * back. Removal drops each physical index only when CoreDbService reports that it exists, then
 * deletes the definition, one id at a time. Any Exception rolls back the whole batch.
 */
package com.quavora.manager.service.impl;

import com.google.common.collect.ImmutableList;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.entity.CoreTablesIndex;
import com.quavora.manager.mapper.CoreTablesIndexMapper;
import com.quavora.manager.mapper.CoreTablesMapper;
import com.quavora.manager.service.CoreDbService;
import com.quavora.manager.service.CoreTablesIndexService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 表索引 接口实现类
 */
@Transactional(rollbackFor = Exception.class)
@Service
public class CoreTablesIndexServiceImpl extends BaseServiceImpl<CoreTablesIndex> implements CoreTablesIndexService {
    @Autowired
    CoreTablesIndexMapper coreTablesIndexMapper;
    @Autowired
    CoreTablesMapper coreTablesMapper;
    @Autowired
    CoreDbService coreDbService;

    @Override
    public CoreTablesIndex addEntity(CoreTablesIndex entity) throws Exception {
        String key = UtilServiceImpl.getUUID();
        if(StringUtils.isBlank(entity.getRWID())){
            entity.setRWID(key);
        }
        // A blank index name is replaced with "IDX_" followed by a getUUID16 value.
        if(StringUtils.isBlank(entity.getMXSY_BIANH())){
            String indexName = "IDX_" + UtilServiceImpl.getUUID16();
            entity.setMXSY_BIANH(indexName);
        }
        coreTablesIndexMapper.insertSelective(entity);
        entity = coreTablesIndexMapper.selectByPrimaryKey(entity.getRWID());
        return entity;
    }

    @Override
    public int removeByIds(List<String> ids) throws Exception {
        //从物理库中删除索引
        for(String id : ids){
            CoreTablesIndex index = coreTablesIndexMapper.selectByPrimaryKey(id);
            CoreTables tb = coreTablesMapper.selectByPrimaryKey(index.getMXSY_TABLEID());
            // A physical index that is missing is skipped, so definitions whose index was never
            // created can still be deleted.
            if(coreDbService.isIndexExists(tb, index)){
                coreDbService.dropIndexs(ImmutableList.of(index));
            }
            coreTablesIndexMapper.deleteByPrimaryKey(index.getRWID());
        }
        // Returns 1 whenever no exception was thrown, regardless of how many ids were given.
        return 1;
    }


    @Override
    public List<CoreTablesIndex> findIndexsByTableId(String tbId) {
        return coreTablesIndexMapper.selectByTableId(tbId);
    }
}
