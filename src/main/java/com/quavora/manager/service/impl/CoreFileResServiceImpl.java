/*
 * Stores file resource rows, assigning a UUID key when the caller gives none, and clears the whole
 * RightResCache whenever a row is modified.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.entity.CoreFileRes;
import com.quavora.manager.mapper.CoreFileResMapper;
import com.quavora.manager.service.CoreFileResService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.util.UtilServiceImpl;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Exception.class)
@Service
public class CoreFileResServiceImpl extends BaseServiceImpl<CoreFileRes> implements CoreFileResService{

    @Autowired
    CoreFileResMapper coreFileResMapper;

    @Override
    public CoreFileRes addEntity(CoreFileRes entity) throws Exception {
        // A caller-supplied RWID is kept, and the row is re-read after the insert so the stored
        // row is returned.
        String  key=UtilServiceImpl.getUUID();
        if (StringUtils.isBlank(entity.getRWID())){
            entity.setRWID(key);
        }
        coreFileResMapper.insertSelective(entity);
        entity= coreFileResMapper.selectByPrimaryKey(entity.getRWID());
        return entity;
    }

    /**
     * Every RightResCache entry is dropped, not only the ones for this row, while adding a row
     * evicts nothing.
     */
    @Override
    @CacheEvict(allEntries=true,cacheNames={"RightResCache"})
    public int modify(CoreFileRes entity) throws Exception {
        return super.modify(entity);
    }

}
