/*
 * Stores link definitions for tables and lists them by table id, running each call in a
 * transaction that rolls back on any Exception.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.entity.CoreTablesLink;
import com.quavora.manager.mapper.CoreTablesLinkMapper;
import com.quavora.manager.service.CoreTablesLinkService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 表连接字段 接口实现类
 */
@CacheConfig(cacheNames = "tableCache")
@Transactional(rollbackFor = Exception.class)
@Service
public class CoreTablesLinkServiceImpl extends BaseServiceImpl<CoreTablesLink> implements CoreTablesLinkService {
    @Autowired
    CoreTablesLinkMapper coreTablesLinkMapper;

    @Override
    public CoreTablesLink addEntity(CoreTablesLink entity) throws Exception{
        // A key is generated on every call but is used as the row id only when none was supplied.
        // The row is then read back so the caller gets the stored values.
        String key = UtilServiceImpl.getUUID();
        if(StringUtils.isBlank(entity.getRWID())){
            entity.setRWID(key);
        }
        coreTablesLinkMapper.insertSelective(entity);
        entity = coreTablesLinkMapper.selectByPrimaryKey(entity.getRWID());
        return entity;
    }

    @Override
    public List<CoreTablesLink> findTableLinksById(String tbId) {
        return this.coreTablesLinkMapper.selectByTableId(tbId);
    }

}
