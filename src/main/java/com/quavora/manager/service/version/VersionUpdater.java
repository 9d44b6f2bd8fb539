/*
 * Applies an uploaded version package to the running system in three phases driven by update().
 * beforeUpdate checks the package and the environment, clears the stored update log and unpacks
 * the archive. Each resource held by the shared VersionManager then applies itself from the update
 * directory. afterUpdate stamps the update time, zips the backup folder and appends the run's log
 * to the stored version record. Package limits (operating system, database, minimum platform and
 * business-system versions) come from version.json inside the zip and are compared with
 * compareVersion. The static VersionManager.versionLogs buffer is reset at the start of each run.
 */
package com.quavora.manager.service.version;

import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.entity.CoreVersion;
import com.quavora.manager.mapper.CoreVersionMapper;
import com.quavora.manager.service.CoreVersionService;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.license.LicenseService;
import com.quavora.z1.core.util.FileUitls;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionUpdater {
    private static final Logger logger = LoggerFactory.getLogger(VersionPacker.class);
    /**
     * Supplies the version record, file paths, resource list and message channel; every phase
     * reads or mutates its coreVersion.
     */
    private VersionManager manager;

    public VersionUpdater(VersionManager manager) {
        this.manager = manager;
    }

    /**
     * 检测更新包是否存在，是否已经更新过
     *
     * @throws Exception
     */
    void beforeUpdate() throws Exception {
        

        // The update time is set only in afterUpdate, so this blocks re-applying a finished
        // package. A run that failed before afterUpdate leaves it null, so that run can be tried
        // again.
        if (manager.coreVersion.getVER_GENGXSJ() != null) {
            manager.sendUpdateMessage("更新包已经更新，无法重复更新");
            throw new Exception("更新包已经更新，无法重复更新");
        }

        manager.sendUpdateMessage("检查更新包...");

        // Both the stored package path and the zip file on disk must be present.
        if (StringUtils.isBlank(manager.coreVersion.getVER_GENGXBLJ()) || (!FileUitls.fileExists(manager.updatezipFilePath))) {
            manager.sendUpdateMessage("更新失败：更新包不存在");
            throw new Exception("无更新包，无法执行更新");
        }
        // Limits are checked before the log is cleared or any directory is touched, so a rejected
        // package changes neither the record nor the disk.
        chekUpdateLimit(manager.coreVersion);
        /**清空更新日志**/
        manager.coreVersion.setVER_GENGXRZ(null);
        // Persisting the cleared log means the later append in afterUpdate stores only this run's
        // text, after a leading line separator.
        this.getCoreVersionService().modify(manager.coreVersion);


        String fileDir = FileUitls.formatWebPath(FileUitls.extractFileNamePath(manager.updatezipFilePath));
        // The temporary directory is emptied first, and the archive is then extracted into the
        // folder that holds the zip itself.
        FileUitls.deleteDirectory(manager.updateTempdir);
        FileUitls.unZip(manager.updatezipFilePath, fileDir);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The login check comes after extraction, so the files are already unpacked when this
        // throws.
        UserVo user = Context.getInstance().securityService.getCurrentUser();
        if (null == user) {
            throw new Exception("更新发生错误：用户未登录", null);
        }

        manager.sendUpdateMessage("=============开始===========");
        manager.sendUpdateMessage("登录账户：" + user.getCurrentUserCode());
        manager.sendUpdateMessage("用户名：" + user.getName());
        manager.sendUpdateMessage("更新时间：" + sdf.format(new Date()));

        manager.sendUpdateMessage("清理服务器缓存...");

        // Triggers the backup at most once, as soon as any table-model or menu resource is found;
        // the break stops further matches.
        for (VerionResourceBase res : manager.resources) {
            if (res instanceof TableModelResource || res instanceof MenuResource) {
                dbBackup();
                break;
            }
        }


    }

    void dbBackup() {
        manager.sendUpdateMessage("备份数据库...");
    }


    /**
     * 清理更新包，更新时间
     *
     * @throws Exception
     */
    void afterUpdate() throws Exception {
        manager.sendUpdateMessage("清除目录:" + manager.updateTempdir);
        // Reached only when every resource update succeeded, because any exception in update skips
        // afterUpdate.
        FileUitls.deleteDirectory(manager.updateTempdir);
        manager.coreVersion.setVER_GENGXSJ(new Date());
        this.getCoreVersionService().modify(manager.coreVersion);
        // 压缩备份文件夹
        zipBackup();
        manager.sendUpdateMessage("=============结束===========");
        // The record is reloaded and the log appended to what is stored.
        CoreVersion version = this.getCoreVersionService().getEntity(manager.coreVersion.getRWID());
        version.setVER_GENGXRZ(StringUtils.defaultString(version.getVER_GENGXRZ()) + IOUtils.LINE_SEPARATOR + VersionManager.versionLogs.toString());
        this.getCoreVersionService().modify(version);
    }

    /**
     * 更新
     *
     * @throws Exception
     */
    public void update() throws Exception {
        try {
        	// The buffer is static and shared through VersionManager, so it is reset here to hold
        	// only this run's log.
        	VersionManager.versionLogs.setLength(0);
            this.beforeUpdate();
            //所有资源分别执行更新
            for (VerionResourceBase res : manager.resources) {
                // Resources are applied in list order, and the first one that throws stops all
                // that follow it.
                res.update(manager.updateDir);
            }
            this.afterUpdate();
        } catch (Exception e) {
        	// Adds the stack trace to the shared log buffer, then rethrows the same exception to
        	// the caller.
        	VersionManager.versionLogs.append(ExceptionUtils.getStackTrace(e));
            throw e;
        }
    }

    /**
     * 压缩备份并清理备份目录
     *
     * @throws Exception
     */
    public void zipBackup() throws Exception {
        manager.sendUpdateMessage("压缩备份文件:" + manager.getBackupRootDir() + ".zip");
        // Zipping happens only if the folder exists, but the delete below runs either way.
        if (FileUitls.fileExists(manager.getBackupRootDir())) {
            FileUitls.zip(manager.getBackupRootDir());
        }
        manager.sendUpdateMessage("清除备份临时文件:" + manager.getBackupRootDir());
        FileUitls.deleteDirectory(manager.getBackupRootDir());
    }


    CoreVersionMapper getCoreVersionMapper() {
        return Context.getInstance().getBean(CoreVersionMapper.class);
    }

    CoreVersionService getCoreVersionService() {
        return Context.getInstance().getBean(CoreVersionService.class);
    }

    /**
     * Returns the first row of the query, or null when the list is empty.
     */
    private CoreVersion findCurVersion(Map<String, Object> params) {
        List<CoreVersion> list = this.getCoreVersionMapper().selectVersion(params);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public void chekUpdateLimit(CoreVersion entity) throws Exception {
    	 // Both values are lower-cased so that the substring tests below ignore case.
    	 String dbType = Context.getInstance().utilService.getDBType().toLowerCase();
         String osName = SystemUtils.OS_NAME.toLowerCase();
         Map<String, Object> params = new HashMap<>(16);
        // Reads version.json straight out of the archive, located as the upload root plus the
        // stored relative path, without extracting it.
        String versionInfo = FileUitls.readZipFile(FileUitls.getUploadPath() + entity.getVER_GENGXBLJ(), "version.json");
        JSONObject json = JSONObject.parseObject(versionInfo);
         // The system comes from the package's own version.json, not from its editable record, and
         // must not be null there, or equalsIgnoreCase throws. Only non-CORE packages need a
         // license for their system.
         String suosxt = json.getString("VER_SUOSXT");
         if (!suosxt.equalsIgnoreCase("CORE")) {
        	  //非CORE模块，检查授权状态
            RetVo checklicense = LicenseService.checkLicenseSuosxt(suosxt);
            if (checklicense.getState() != RetVo.retstate.OK) {
                throw new Exception("更新失败：更新包所属系统为" + suosxt + ",该系统未授权");
            }
         }
        
         // The same map is reused: it first looks up the CORE record, then the package's own
         // system in the business-version check below.
         params.put("VER_SUOSXT", "CORE");

        String curVersion = null;
        // If no CORE row exists, findCurVersion returns null, getVER_BANB throws, and that error
        // is replaced by this message.
        try {
            curVersion = this.findCurVersion(params).getVER_BANB();
        } catch (Exception e) {
            throw new Exception("获取当前平台版本号发生异常:VER_SUOSXT = CORE");
        }

        logger.info("环境检测：操作系统[{}],数据库[{}],当前平台版本[{}]", osName,dbType,curVersion);

        String verSys = json.getString("VER_CAOZXT");
        String verDatabase = json.getString("VER_DATABASE");
        String minVersion = json.getString("VER_ZUIXBB");
        String minYwVersion = json.getString("VER_YWZUIXBB");

		
        //检查更新包系统和数据库类型
        if (StringUtils.isNotBlank(verSys)) {
        	verSys = verSys.toLowerCase();
            if (osName.indexOf(verSys)<0) {
                manager.sendUpdateMessage("更新失败：更新包操作系统要求为" + verSys);
                throw new Exception("更新失败：更新包操作系统要求为" + verSys + "，当前操作系统为" + osName);
            }
        }
        if (StringUtils.isNotBlank(verDatabase)) {
        	verDatabase = verDatabase.toLowerCase();
            if (dbType.indexOf(verDatabase)<0) {
                manager.sendUpdateMessage("更新失败：更新包数据库要求为" + verDatabase);
                throw new Exception("更新失败：更新包数据库要求为" + verDatabase + "，当前连接数据库为" + dbType);
            }
        }

        // Rejects when the required minimum is newer than the current version, or when the current
        // version is blank. For minimum "2.1" and current "2.0.5", the second segments give 1 - 0
        // = 1, so the result is 1 and the package is rejected.
        if (StringUtils.isNotBlank(minVersion) && (StringUtils.isBlank(curVersion) || compareVersion(minVersion, curVersion) == 1)) {
            manager.sendUpdateMessage("更新失败：更新包最小版本要求为" + minVersion + ",当前版本为" + curVersion);
            throw new Exception("更新失败：更新包平台最小版本要求为" + minVersion + ",当前版本为" + curVersion);
        }

        // Runs only for packages whose system is not exactly "CORE". A missing version record for
        // that system is treated as a failure.
        if (StringUtils.isNotBlank(minYwVersion) && !"CORE".equals(suosxt)) {
            params.put("VER_SUOSXT", suosxt);
            CoreVersion curCoreVersion = this.findCurVersion(params);
            if (curCoreVersion == null) {
                manager.sendUpdateMessage("更新失败：更新包业务系统最小版本要求为" + minYwVersion + ",当前无【" + suosxt + "】的版本");
                throw new Exception("更新失败：更新包业务系统最小版本要求为" + minYwVersion + ",当前无【" + suosxt + "】的版本");
            }

            String curYwVerison = curCoreVersion.getVER_BANB();
            if (StringUtils.isBlank(curYwVerison) || (compareVersion(minYwVersion, curYwVerison) == 1)) {
                manager.sendUpdateMessage("更新失败：更新包业务系统最小版本要求为" + minYwVersion + ",当前版本为" + curYwVerison);
                throw new Exception("更新失败：更新包业务系统最小版本要求为" + minYwVersion + ",当前版本为" + curYwVerison);
            }
        }
    }

    /**
     * 版本比较
     * return 需要更新 v1>v2 1
     * return 无需更新 v1=v2 0
     * return 无需更新 v1<v2 -1
     *
     */
    private int compareVersion(String v1, String v2) {
        // Equal strings return 0 at once. Otherwise both strings are split on dots and underscores
        // and compared segment by segment as numbers. A non-numeric segment throws
        // NumberFormatException.
        if (v1.equals(v2)) {
            return 0;
        }
        String[] version1Array = v1.split("[._]");
        String[] version2Array = v2.split("[._]");
        int index = 0;
        // 获取最小长度值
        int minLen = Math.min(version1Array.length, version2Array.length);
        long diff = 0;
        // Stops at the first segment that differs, leaving a nonzero diff. If no segment differs,
        // it stops at the shorter length with diff 0.
        while (index < minLen && (diff = Long.parseLong(version1Array[index])
                - Long.parseLong(version2Array[index])) == 0) {
            index++;
        }
        // Extra trailing segments count only when they are nonzero, so "1.2.0" against "1.2"
        // returns 0. At most one of the two loops can go past minLen.
        if (diff == 0) {
            // 如果位数不一致，比较多余位数
            for (int i = index; i < version1Array.length; i++) {
                if (Long.parseLong(version1Array[i]) > 0) {
                    return 1;
                }
            }
            for (int i = index; i < version2Array.length; i++) {
                if (Long.parseLong(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            // Segments compare as numbers, not text, so "1.10" against "1.9" gives diff 1 and
            // returns 1.
            return diff > 0 ? 1 : -1;
        }
    }
}
