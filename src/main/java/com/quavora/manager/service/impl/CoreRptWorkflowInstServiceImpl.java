/*
 * Looks up workflow instances for the current user's to-do list and for the descendants of a given
 * instance. Each request is passed to the mapper as a single key or parameter map. findDaiB reads
 * the logged-in user from the shared security context to build its key, while findAllChildren
 * needs no user state.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.entity.CoreRptWorkflowInst;
import com.quavora.manager.mapper.CoreRptWorkflowInstMapper;
import com.quavora.manager.service.CoreRptWorkflowInstService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class CoreRptWorkflowInstServiceImpl extends BaseServiceImpl<CoreRptWorkflowInst> implements CoreRptWorkflowInstService {
    @Autowired
    private CoreRptWorkflowInstMapper coreRptWorkflowInstMapper;

    @Override
    public List<CoreRptWorkflowInst> findDaiB() throws Exception {
        UserVo user = Context.getInstance().securityService.getCurrentUser();
        String userId;
        // The key joins org, dept, role and user id with underscores, and a blank dept keeps its
        // empty slot. For example, org O1, role R1 and user U1 give O1__R1_U1, and adding dept D1
        // gives O1_D1_R1_U1.
        if(StringUtils.isBlank(user.getCurrentDeptId())){
            userId = user.getCurrentOrgId()+"__"+user.getCurrentRoleId()+"_"+user.getId();
        }else{
            userId = user.getCurrentOrgId()+"_"+user.getCurrentDeptId()+"_"+user.getCurrentRoleId()+"_"+user.getId();
        }
        return coreRptWorkflowInstMapper.selectDaiB(userId);
    }

    @Override
    public List<CoreRptWorkflowInst> findAllChildren(String rwid, boolean bIncludeSelf) throws Exception {
        Map<String,Object> params = new HashMap<>(8);
        // rwid is passed as a single string under parentIds.
        params.put("parentIds",rwid);
        // The mapper receives the include-self flag as the string 1 or 0, not as a boolean.
        if (bIncludeSelf)
            params.put("bIncludeSelf","1");
        else
            params.put("bIncludeSelf","0");
        return coreRptWorkflowInstMapper.selectAllChildren(params);
    }


}
