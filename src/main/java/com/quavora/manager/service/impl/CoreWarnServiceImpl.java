/*
 * Returns the enabled warnings for today whose optional Groovy rule evaluates to true, and stores
 * new warnings under a generated key when none is given.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.entity.CoreWarn;
import com.quavora.manager.service.CoreWarnService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.script.ScriptContext;
import com.quavora.z1.core.util.DateUtils;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class CoreWarnServiceImpl extends BaseServiceImpl<CoreWarn> implements CoreWarnService {

    @Override
    public List<CoreWarn> findList(Map<String, Object> params) throws Exception {
        // The current date ("time") and SHIFQY=1 are written into the caller's own map before the
        // query, so the caller sees them afterwards.
        params.put("time", DateUtils.formatNowToDate());
        params.put("SHIFQY",1);
        List<CoreWarn> dataList = super.findList(params);
        List<CoreWarn> returnList = new ArrayList<>();
        Map<String, Object> map = new HashMap<>(1);
        // All rules are evaluated with one shared ScriptContext, bound as "cxt".
        map.put("cxt",new ScriptContext());
        for (CoreWarn warn : dataList) {
            String rule = warn.getWARN_RULE();
            if (StringUtils.isNotBlank(rule)) {
                RetVo vo =Context.getInstance().scriptEngineService.evalGroovyScript(rule, map);
                // Only an exact Boolean.TRUE result keeps the warning; null, false or a string
                // "true" drops it.
                if (Boolean.TRUE.equals(vo.getObj())) {
                    returnList.add(warn);
                }
            }else{
                // A blank rule means the warning is always shown.
                returnList.add(warn);
            }
        }
        return returnList;
    }

    @Override
    public CoreWarn addEntity(CoreWarn entity) throws Exception {
        //入库前 处理实体创建信息
        if (StringUtils.isBlank(entity.getRWID())) {
            // A blank RWID gets a new UUID; the same instance is returned, not re-read.
            entity.setRWID(UtilServiceImpl.getUUID());
        }
        super.addEntity(entity);

        return entity;
    }

}
