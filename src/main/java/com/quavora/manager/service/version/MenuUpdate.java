/*
 * Prepares and applies the menu portion of an update. The constructor resolves the table-model
 * directory under the update temp dir. It then registers a TableModelResource for each JSON file
 * there and, when an icons folder exists beneath it, a FileResource, all on the manager's
 * resources, so a second instance registers them again. update later copies the menu icons folder
 * into the class path root and into the upload static folder. backup and retore do nothing.
 */
package com.quavora.manager.service.version;

import com.quavora.manager.service.CoreDbService;
import com.quavora.manager.service.CoreTablesService;
import com.quavora.manager.service.impl.CoreVersionServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.FileUitls;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuUpdate {

    private static final Logger logger = LoggerFactory.getLogger(CoreVersionServiceImpl.class);
    private MenuResource menuResource;

    private String tempTableModelDir;

    public MenuUpdate(MenuResource menuResource) throws Exception {
        this.menuResource = menuResource;
        init();
    }



    /**
     * For an update temp dir of /tmp/u this resolves to /tmp/u/<menu key>/<table-model key>. Both
     * init steps read this value, so it must be set before they run.
     */
    private void init() throws Exception{
        tempTableModelDir = FileUitls.getCanonicalPath(menuResource.manager.updateTempdir + FileUitls.SEPARATOR
                + menuResource.jsonKey + FileUitls.SEPARATOR + VersionResourceType.tableModel.Value());
        initTabelModels();
        initFiles();
    }

    public void update() throws Exception {
        //更新图标
        updateStatics();
    }

    void updateStatics() throws IOException {
        //更新前端图标
        String srcStaticDir =FileUitls.getCanonicalPath( menuResource.manager.updateTempdir +FileUitls.SEPARATOR + VersionResourceType.menu.Value() +FileUitls.SEPARATOR + "icons");
        String desStaticDir =FileUitls.getCanonicalPath(FileUitls.getClassPath());
        String desUploadStaticDir =FileUitls.getCanonicalPath( FileUitls.getUploadPath() + FileUitls.SEPARATOR + "static");
        // When no icons folder was shipped the method does nothing; otherwise the same source is
        // copied to both destinations.
        if (FileUitls.fileExists(srcStaticDir)) {
            menuResource.manager.sendUpdateMessage("更新menu-文件资源:" + srcStaticDir + "=>" + desStaticDir);
            FileUitls.copyDir(srcStaticDir, desStaticDir);
            FileUitls.copyDir(srcStaticDir, desUploadStaticDir);
        }
    }

    void initFiles() throws IOException {
        String srcStaticDir =FileUitls.getCanonicalPath(tempTableModelDir+ FileUitls.SEPARATOR + "icons");
        // This destination appears only in the progress message; the FileResource is given the
        // source path alone.
        String desStaticDir =FileUitls.getCanonicalPath( FileUitls.getClassPath() + FileUitls.SEPARATOR + VersionResourceType.file.Value());
        if (FileUitls.fileExists(srcStaticDir)) {
            menuResource.manager.sendUpdateMessage("分析menu-文件资源:" + srcStaticDir + "=>" + desStaticDir);
            menuResource.manager.resources.add(new FileResource(menuResource.manager, new File(srcStaticDir).getAbsolutePath()));

        }
    }

    void initTabelModels() throws Exception {
        List<File> files = FileUitls.getFiles(tempTableModelDir, "\\.json$");
        for (File file : files) {
            menuResource.manager.sendUpdateMessage("分析menu-表模型资源:" + file.getCanonicalPath());
            menuResource.manager.resources.add(new TableModelResource(menuResource.manager, file.getAbsolutePath()));
        }
    }

    CoreDbService getCoreDbService() {
        return Context.getInstance().getBean(CoreDbService.class);
    }

    CoreTablesService getCoreTablesService() {
        return Context.getInstance().getBean(CoreTablesService.class);
    }

    String getBackupTableModelDir() throws IOException {
        return FileUitls.getCanonicalPath(menuResource.manager.getBackupRootDir() +  File.separator + menuResource.jsonKey + File.separator + VersionResourceType.tableModel.Value());
    }

    public void backup() throws Exception {
    }


    public void retore() throws Exception {
    }
}
