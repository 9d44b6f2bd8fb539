/*
 * Reads the workflow log rows that belong to one parent id by delegating to the mapper, while all
 * other CRUD comes from the base service. Every public method runs in a transaction that rolls
 * back on any exception.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.entity.CoreRptWorkflowLog;
import com.quavora.manager.mapper.CoreRptWorkflowLogMapper;
import com.quavora.manager.service.CoreRptWorkflowLogService;
import com.quavora.z1.core.base.BaseServiceImpl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class CoreRptWorkflowLogServiceImpl extends BaseServiceImpl<CoreRptWorkflowLog> implements CoreRptWorkflowLogService {
    @Autowired
    private CoreRptWorkflowLogMapper coreRptWorkflowLogMapper;

    @Override
    public List<CoreRptWorkflowLog> findByPid(String pid) throws Exception {
        // The pid goes to the mapper unchanged, and filtering and ordering are whatever
        // selectByPid defines.
        return coreRptWorkflowLogMapper.selectByPid(pid);
    }
}
