/*
 * Keeps platform update-package records and the files that go with them. Records are written and
 * removed through the mapper, and removing one also deletes its package file from the upload
 * directory. startUpdate hands a stored record to VersionManager. The backup helpers run as a
 * sequence: getBackupRootDir builds a timestamped directory path, backupSourceFiles copies the
 * deployed counterparts of each update file into it, packBackupDirFiles zips that directory beside
 * itself and deletes it, and getBackupRootDirName gives its last path segment. removeById, modify
 * and startUpdate clear every configCache entry before they run.
 */
package com.quavora.manager.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.entity.CoreVersion;
import com.quavora.manager.mapper.CoreVersionMapper;
import com.quavora.manager.service.CoreDbService;
import com.quavora.manager.service.CoreVersionService;
import com.quavora.manager.service.version.VersionManager;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@CacheConfig(cacheNames = "configCache")
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreVersionServiceImpl extends BaseServiceImpl<CoreVersion> implements CoreVersionService {
    private static final Logger logger = LoggerFactory.getLogger(CoreVersionServiceImpl.class);

    public static final String UPDATE_PACK_WEBXML_DIR = "webxml";
    public static final String UPDATE_PACK_FUNCTION_DIR = "";
    /**
     * Appended to the backup directory's own name to form the archive name written by
     * packBackupDirFiles.
     */
    public static final String PACK_FILE_EXT = ".zip";

    @Autowired
    CoreVersionMapper coreVersionMapper;
    @Autowired
    CoreDbService coreDbService;

    @Override
    public CoreVersion addEntity(CoreVersion entity) throws Exception {
        //入库前 处理实体创建信息
        String key = UtilServiceImpl.getUUID();
        // A caller-supplied RWID is kept; only a blank one is replaced by the UUID generated just
        // above.
        if(StringUtils.isBlank(entity.getRWID())){
            entity.setRWID(key);
        }

        coreVersionMapper.insertSelective(entity);
        // Re-reads the row by key, so the caller gets what the database stored rather than the
        // object it passed in.
        entity = coreVersionMapper.selectByPrimaryKey(entity.getRWID());

        return entity;
    }

    @Override
    @CacheEvict(allEntries = true,beforeInvocation = true)
    public int removeById(String id) throws Exception {
        // The row is loaded before deletion because its VER_GENGXBLJ path is needed afterwards to
        // remove the package file. An unknown id throws instead of returning 0.
        CoreVersion coreVersion = coreVersionMapper.selectByPrimaryKey(id);
        if(null==coreVersion){
            throw new Exception("获取更新包信息失败，RWID = "+id);
        }

        int ret = coreVersionMapper.deleteByPrimaryKey(id);

        /*
        删除补丁包文件
         */
        if(StringUtils.isNotBlank(coreVersion.getVER_GENGXBLJ())){
            // The stored path is relative to the upload directory. The file is deleted only if it
            // exists, so a missing file does not fail the record deletion.
            String path = FileUitls.getUploadDirRealPath(coreVersion.getVER_GENGXBLJ());
            if(StringUtils.isNotBlank(path)
                    && FileUitls.fileExists(path)){
                FileUitls.deleteFile(path);
            }
        }

        return ret;
    }

    @Override
    @CacheEvict(allEntries = true,beforeInvocation = true)
    public int modify(CoreVersion entity) throws Exception {
        // Differs from the base implementation only by the cache eviction on this method.
        return super.modify(entity);
    }

    @Override
    public int removeByIds(List<String> ids) throws Exception {
        // 检测需要删除的平台更新包
        for(String id :ids){
            // Every id is checked before any is deleted, so one package with an update time
            // (VER_GENGXSJ) blocks the whole batch. Ids with no row pass this check.
            CoreVersion entity  =  this.getEntity(id);
            if(null!=entity && null!=entity.getVER_GENGXSJ()){
                logger.error("需要删除的平台更新包中包含已经更新成功的平台更新包信息，不允许删除，version = {}", JSONObject.toJSONString(entity));
                throw new Exception("删除失败：需要删除的平台更新包中包含已经更新成功的平台更新包信息，不允许删除");
            }
        }

        int count = 0;
        for(String id :ids){
            // Goes through the Spring bean rather than this, so the proxy applies removeById's
            // @CacheEvict, which a self-call would skip. An exception from any id rolls back the
            // whole transaction.
            count += Context.getInstance().getBean(CoreVersionService.class).removeById(id);
        }
        return count;
    }

    @Override
    @CacheEvict(allEntries = true,beforeInvocation = true)
    public CoreVersion startUpdate(String id) throws Exception {
        CoreVersion entity  =  coreVersionMapper.selectByPrimaryKey(id);
        VersionManager updater = new VersionManager(entity);
        updater.update();
        // Returns the instance loaded before the update; it is not re-read afterwards.
        return entity;
    }

    @Override
    public void backupSourceFiles(String updateRootDir, String backupRootDir) throws Exception{
        logger.info("backupSourceFiles updateRootDir = {}, backupRootDir = {}", updateRootDir, backupRootDir);

        File updateRootFile = new File(updateRootDir);
        // A missing path, or one that is a plain file, means there is nothing to back up, and the
        // method returns quietly.
        if(!updateRootFile.exists() || updateRootFile.isFile()){
            return;
        }

        List<File> files = FileUitls.getFiles(updateRootDir);
        if(null!=files && files.size()>0){
            // 获取基础路径
            String basePath = FileUitls.getClassRealPath(File.separator);
            // Trailing separators make the three prefixes line up for replace(). With updatePath
            // "/up/" and basePath "/app/", the file "/up/WEB-INF/a.class" maps to
            // "/app/WEB-INF/a.class". updateRootDir must be in the same form formatWebPath
            // produces, or replace() finds no match.
            basePath = (basePath.endsWith(FileUitls.SEPARATOR) ? basePath : basePath+FileUitls.SEPARATOR);
            String updatePath = (updateRootDir.endsWith(FileUitls.SEPARATOR) ? updateRootDir : updateRootDir+FileUitls.SEPARATOR);
            String backupPath = (backupRootDir.endsWith(FileUitls.SEPARATOR) ? backupRootDir : backupRootDir+FileUitls.SEPARATOR);

            for(File file : files){
                if(null==file || !file.isFile()){
                    continue;
                }

                String fullFilePath = FileUitls.formatWebPath(file.getAbsolutePath());
                String path = fullFilePath.replace(updatePath, basePath);
                File f = new File(path);
                // Only files that already exist in the deployed tree are backed up; files the
                // update adds have nothing to save.
                if(!f.exists() || !f.isFile()){
                    continue;
                }

                String destFilePath = fullFilePath.replace(updatePath, backupPath);
                File destFile = new File(destFilePath);

                // The deployed file is copied to the same relative path under the backup root.
                FileUitls.copy(f, destFile);
            }
        }
    }

    @Override
    public void packBackupDirFiles(String backupRootDir) throws Exception{
        if(StringUtils.isBlank(backupRootDir)){
            logger.error("压缩备份文件失败：路径不能为空");
            return;
        }

        // The path is normalised and its trailing separator stripped so the last segment is the
        // directory name. "/data/back-X/" gives packFilePath "/data/" and packFileName "back-X",
        // so the archive is "/data/back-X.zip".
        String rootDir = FileUitls.formatWebPath(backupRootDir);
        if(StringUtils.endsWith(rootDir, FileUitls.SEPARATOR)){
            rootDir = StringUtils.removeEnd(rootDir, FileUitls.SEPARATOR);
        }

        int lastIndexOf = StringUtils.lastIndexOf(rootDir, FileUitls.SEPARATOR);
        // With no separator there is no parent directory to hold the archive.
        if(-1==lastIndexOf){
            logger.error("压缩备份文件失败：无效备份文件路径 backRootDir = {}", backupRootDir);
            return;
        }

        String packFilePath = rootDir.substring(0, lastIndexOf+1);
        String packFileName = rootDir.substring(lastIndexOf+1);

        File backupRootFile = new File(backupRootDir);
        if(!backupRootFile.exists() || backupRootFile.isFile()){
            logger.warn("无效文件目录：backupRootDir = {}", backupRootDir);
            return;
        }

        FileUitls.zip(backupRootDir, packFilePath, packFileName+PACK_FILE_EXT);
        // The directory is removed only after zip() returns, so only the archive is left. If
        // zipping throws, the directory stays.
        FileUtils.deleteDirectory(new File(backupRootDir));
    }

    @Override
    public String getBackupRootDir(Date date)throws Exception{
        if(null==date){
            // A null date means now.
            date = new Date();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The result is the upload path plus "updates", a separator and "back-", followed by the
        // 14-digit timestamp. The directory itself is not created here.
        String realPath = FileUitls.getUploadPath() + "updates" + File.separator+"back";
        if(StringUtils.endsWith(realPath, FileUitls.SEPARATOR)){
            realPath = StringUtils.removeEnd(realPath, FileUitls.SEPARATOR);
        }

        return FileUitls.formatWebPath(realPath+"-"+sdf.format(date));
    }

    @Override
    public String getBackupRootDirName(String backupRootDir)throws Exception{
        // Blank input gives null.
        if(StringUtils.isBlank(backupRootDir)){
            return null;
        }

        String tmpDir = FileUitls.formatWebPath(backupRootDir);
        if(StringUtils.endsWith(tmpDir, FileUitls.SEPARATOR)){
            tmpDir = StringUtils.removeEnd(tmpDir, FileUitls.SEPARATOR);
        }

        int lastIndexOf = StringUtils.lastIndexOf(tmpDir, FileUitls.SEPARATOR);
        if(-1==lastIndexOf){
            // A path with no separator is already just a name and is returned whole.
            return tmpDir;
        }

        // For ".../back-<timestamp>/" this returns "back-<timestamp>".
        return tmpDir.substring(lastIndexOf+1);
    }
    @Override
    public List<CoreVersion> findVersion(Map<String,Object> params){
        return coreVersionMapper.selectVersion(params);
    }
    @Override
    public List<String> findProject(){
        return coreVersionMapper.selectProject();
    }

    @Override
    public CoreVersion findCurVersion(Map<String,Object> params){
        // The first row of selectVersion is taken as current, so the result depends on the
        // mapper's ordering. No rows gives null.
        List<CoreVersion> list = coreVersionMapper.selectVersion(params);
        if(list.size()>0){
            return list.get(0);
        }
        return null;
    }
}
