/*
 * Copies a single file or directory resource between the live classpath or upload directory and a
 * temporary version directory, in both directions. pack maps the source's canonical path into the
 * pack temp tree under jsonKey, with an upload subfolder for upload-path files, and copies it
 * there. update reverses that mapping from the update temp tree back to the live directories,
 * calling backup before copying. Both rely on the manager's temp dirs, the inherited srcFile, and
 * plain string replacement of path prefixes.
 */
package com.quavora.manager.service.version;

import com.quavora.z1.core.util.FileUitls;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileResource extends VerionResourceBase {
    private static final Logger logger = LoggerFactory.getLogger(FileResource.class);
    public FileResource(VersionManager manager, String resUrl) {
        super(manager, resUrl);
        this.jsonKey = VersionResourceType.file.Value();
    }

    @Override
    public void pack() throws Exception{
        // A missing source is skipped without error here, unlike update, which reports and throws.
        if (!FileUitls.fileExists(srcFile)) {
            return;
        }

        String tempClassKeyDir = FileUitls.getCanonicalPath( manager.packTempdir + FileUitls.SEPARATOR + jsonKey);
        String tempUploadKeyDir = FileUitls.getCanonicalPath( manager.packTempdir + FileUitls.SEPARATOR + jsonKey + FileUitls.SEPARATOR + "upload");

        File srcDirFile = new File(srcFile);

        // 将classpath或上传目录下的路径映射到打包临时目录
        String classDir = FileUitls.getCanonicalPath(FileUitls.getClassPath());
        String uploadDir = FileUitls.getCanonicalPath(FileUitls.getUploadPath());
        // Each replacement leaves the path unchanged when its root is absent, so the contains
        // checks below decide which root the source lay under. Example: with classpath root
        // /app/classes and source /app/classes/static/a.js, descClassPath becomes <pack
        // temp>/<key>/static/a.js.
        String descClassPath = StringUtils.replace(FileUitls.getCanonicalPath(srcFile), classDir, tempClassKeyDir);
        String descUploadPath = StringUtils.replace(FileUitls.getCanonicalPath(srcFile), uploadDir, tempUploadKeyDir);
        // The upload mapping is tried first, so a source that matches both roots lands under the
        // upload subfolder. A source under neither root is not copied.
        if (descUploadPath.contains(tempUploadKeyDir)) {
            File descPathFile = new File(descUploadPath);
            manager.sendPackMessage("打包"+jsonKey+"文件:" + srcFile);
            if (srcDirFile.isDirectory()) {
                FileUitls.copyDir(srcDirFile, descPathFile);
            }
            else {
                FileUitls.copy(srcDirFile, descPathFile);
            }
        }
        else if (descClassPath.contains(tempClassKeyDir)) {
            File descPathFile = new File(descClassPath);
            manager.sendPackMessage("打包"+jsonKey + "文件:" + srcFile);
            if (srcDirFile.isDirectory()) {
                FileUitls.copyDir(srcDirFile, descPathFile);
            }
            else {
                FileUitls.copy(srcDirFile, descPathFile);
            }
        }
    }

    @Override
    public void update(String descDir) throws Exception {

        if (!FileUitls.fileExists(srcFile)) {
            manager.sendUpdateMessage("更新文件:"+srcFile+"不存在");
            throw new Exception("更新文件:"+srcFile+"不存在");
        }
        String path = FileUitls.getCanonicalPath(srcFile);
        String tempKeyDir = FileUitls.getCanonicalPath( manager.updateTempdir + FileUitls.SEPARATOR + jsonKey);
        String tempUploadKeyDir = FileUitls.getCanonicalPath( manager.updateTempdir + FileUitls.SEPARATOR + jsonKey + FileUitls.SEPARATOR + "upload");
        logger.debug("更新classpath:{}",FileUitls.getClassPath());
        String classDir = FileUitls.getCanonicalPath(FileUitls.getClassPath());
        String uploadDir = FileUitls.getCanonicalPath(FileUitls.getUploadPath());
        // The upload test must come first: tempUploadKeyDir lies inside tempKeyDir, so any upload
        // path would also pass the tempKeyDir test and be routed to the classpath.
        if (path.contains(tempUploadKeyDir)) {
            String descUploadPath = StringUtils.replace(path, tempUploadKeyDir, uploadDir);
            manager.sendUpdateMessage("更新资源文件:["+srcFile +"] => [" + descUploadPath+ "]");
            this.backup(descUploadPath);
            FileUitls.copy(srcFile, descUploadPath);
        }
        else if (path.contains(tempKeyDir)) {
            String descClassPath = StringUtils.replace(path, tempKeyDir, classDir);
            manager.sendUpdateMessage("更新资源文件:["+srcFile +"] => [" + descClassPath+ "]");
            this.backup();
            FileUitls.copy(srcFile, descClassPath);
        }
    }
}
