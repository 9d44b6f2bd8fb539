/*
 * Writes and lists system log rows and serves cached table metadata. Before inserting a log,
 * addEntity stamps it with the current user's org, dept, role and account details when a user is
 * available, plus a new id and creation time. The two table lookups are cached in tableCache per
 * table name, and findList reads through the base service.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.mapper.CoreSyslogMapper;
import com.quavora.manager.mapper.CoreTablesMapper;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.CoreSyslog;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.service.CoreSyslogService;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("CoreSyslogService")
@CacheConfig(cacheNames = "tableCache")
public class CoreSyslogServiceImpl extends BaseServiceImpl<CoreSyslog> implements CoreSyslogService {
    @Autowired
    CoreSyslogMapper coreSyslogMapper;
    @Autowired
    CoreTablesMapper coreTablesMapper;
    /**
     * Each key adds a method suffix, so findTableModel and findTableName for the same table name
     * get separate cache entries.
     */
    @Cacheable(key="#tablename+'findTableModel'")
    @Transactional(propagation = Propagation.REQUIRED)
    public   List<Map<String, String>> findTableModel(String tablename) {
        return  coreTablesMapper.selectTableModel(tablename);
    }
    @Cacheable(key="#tablename+'findTableName'")
    @Transactional(propagation = Propagation.REQUIRED)
    public   String findTableName(String tablename) {
        return  coreTablesMapper.selectTableName(tablename);
    }

    @Override
    public CoreSyslog addEntity(CoreSyslog coreSysLog) throws Exception {
        UserVo userVo;
        // Any failure while reading the current user is treated as no user, so logs can still be
        // written without a session. In that case the user fields stay as the caller set them.
        try {
            userVo = Context.getInstance().securityService.getCurrentUser();
        } catch (Exception e) {
            userVo = null;
        }
        if (userVo != null) {
            coreSysLog.setCAOZIP(userVo.getUserCursor().getIP());
            coreSysLog.setUSERID(userVo.getId());
            coreSysLog.setBUMMC(userVo.getCurrentDeptName());
            coreSysLog.setDANWMC(userVo.getCurrentOrgName());
            coreSysLog.setDEPTID(userVo.getCurrentDeptId());
            coreSysLog.setJUESMC(userVo.getCurrentRoleName());
            coreSysLog.setORGID(userVo.getCurrentOrgId());
            coreSysLog.setROLEID(userVo.getCurrentRoleId());
            coreSysLog.setUSERID(userVo.getId());
            coreSysLog.setYONGHMC(userVo.getName());
            coreSysLog.setZHANGHM(userVo.getUserCursor().getZHANGHM());
        }
        // RWID and creation time are always overwritten, replacing any values the caller set.
        coreSysLog.setRWID(UtilServiceImpl.getUUID());
        coreSysLog.setSYS_CREATETIME(new Date());
        String miaos = coreSysLog.getMIAOS();
        // Descriptions over 2000 characters are cut to their first 2000, so a 2500-character text
        // keeps characters 0 to 1999.
        if(miaos.length()>2000) {
            coreSysLog.setMIAOS(miaos.substring(0, 2000));
        }
        coreSyslogMapper.insertSelective(coreSysLog);
        // The same object is returned, now carrying the generated RWID.
        return coreSysLog;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public List<CoreSyslog> findList(Map<String, Object> params) throws Exception {
        // isfindFromDb returns true, so queries go to the base findList with the given params.
        if (isfindFromDb()){
            return super.findList(params);
        }else {
            return findListByFile();
        }
    }
    private List<CoreSyslog> findListByFile() {
        return null;
    }

    private boolean isfindFromDb(){
        return true;
    }
}
