/*
 * Handles one table model, a CoreTables record, in a version package. It is built from a JSON
 * file, loaded through the tables service when that file exists, or from a model already in
 * memory. Packing writes the model out and copies its big-field files beside it. update and
 * restore sync the database model from a JSON file, and backup writes the current model to the
 * folder restore reads. Both ordering and the sort key use jsonKey followed by srcFile.
 */
package com.quavora.manager.service.version;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.quavora.manager.entity.CoreTables;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.serialize.Serializer;
import com.quavora.z1.core.util.serialize.imp.FastJsonSerializeImp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableModelResource extends VerionResourceBase {
    private static final Logger logger = LoggerFactory.getLogger(TableModelResource.class);
    public static final String FILE_FILTER=".json$";
    public TableModelResource(VersionManager manager, String resUrl) throws Exception {
        super(manager, resUrl);
        this.jsonKey = VersionResourceType.tableModel.Value();
        this.filters = FILE_FILTER;
        // A path that does not exist leaves tableModel null; toString needs it set.
        if(FileUitls.fileExists(resUrl))
          this.tableModel= VersionServiceHelper.getCoreTablesService().fromFile(resUrl);
    }

    public TableModelResource(VersionManager versionPack, CoreTables tb) throws IOException {
        super(versionPack, null);
        this.jsonKey = VersionResourceType.tableModel.Value();
        this.tableModel = tb;
        filters = FILE_FILTER;

    }

    @Override
    protected List<FileResourceItem> readDirTreeWithFilters(String relativePath, String type) throws Exception {
        List<FileResourceItem> ret = super.readDirTreeWithFilters(relativePath, type);
        Iterator<FileResourceItem> iterator = ret.iterator();
        while (iterator.hasNext()) {
            FileResourceItem item = iterator.next();
            String filePath = item.getId();
            if (item.getParentId() != null) {
                if (!hasJsonFile(item, ret) || (filePath.endsWith(".json") && !checkTableModelFile(filePath))) {
                    iterator.remove();
                }
            }
        }
        return ret;
    }

    private Boolean hasJsonFile(FileResourceItem file, List<FileResourceItem> files) {
        String filePath = file.getId();
        if (filePath.endsWith(".json"))
            return true;
        else {
            for (FileResourceItem item : files) {
                String id = item.getId();
                if (id.endsWith(".json") && id.contains(filePath))
                    return true;
            }
            return false;
        }

    }

    private boolean checkTableModelFile(String tableFielPath) {
        boolean flag = false;
        File f = new File(tableFielPath);
        JSONObject modelJson;
        // An unreadable file counts as not a table model. A file passes only when it holds all
        // five top-level keys MX_BIANH, columns, indexs, links and rows.
        try (FileInputStream fs = new FileInputStream(f)) {
            modelJson = JSON.parseObject(fs, JSONObject.class);
        } catch (IOException e) {
            return flag;
        }
        if (modelJson != null && modelJson.containsKey("MX_BIANH") && modelJson.containsKey("columns")
                && modelJson.containsKey("indexs") && modelJson.containsKey("links")
                && modelJson.containsKey("rows")) {
            return true;
        } else {
            return flag;
        }
    }

    //输出资源文件
    @Override
    public void pack() throws Exception {
        // An in-memory model is written to a file first, and that file becomes srcFile. If srcFile
        // does not exist, packing ends quietly.
        if (tableModel != null)
            srcFile = tableModelToFile(tableModel);
        if (!FileUitls.fileExists(srcFile))
            return;
        for (String bigfpath : tableModel.getBigFilePaths()) {
            String tempKeyDir=FileUitls.getCanonicalPath(manager.packTempdir+ FileUitls.SEPARATOR+jsonKey);
            // For srcFile .../T_USER.json this gives <packTempdir>/<jsonKey>/T_USER_bigfield, the
            // same target for every big-file path of the model.
            String descbigFieldPath=tempKeyDir + FileUitls.SEPARATOR + FileUitls.extractFileNameWithNoExt(srcFile) + "_bigfield";
            if (FileUitls.fileExists(bigfpath)) {
                // 获取真实的描述文件和源文件
                File bigFileIns = new File(bigfpath);
                File descBigFile = new File(descbigFieldPath);
                // 如果不是同一个文件则进行同步的复制操作
                if (bigFileIns.compareTo(descBigFile) != 0) {
                    FileUitls.copy(bigfpath, descbigFieldPath);
                }
            }
        }
    }

    @Override
    protected Boolean checkPackFile(String filePath) throws Exception {
        File f = new File(filePath);
        // Directories pass. A file passes only when it deserializes, with dates in yyyy-MM-dd
        // HH:mm:ss form, into a CoreTables with both RWID and MX_BIANH set.
        if (f.isFile()) {
            Serializer gs = new FastJsonSerializeImp("yyyy-MM-dd HH:mm:ss");
            String json = FileUitls.readFileContent(filePath);
            CoreTables jsonModel = null;
            try {
                jsonModel = gs.deserialize(json, CoreTables.class);
            } catch (Exception e) {
                return false;
            }
            if (jsonModel == null)
                return false;
            if (jsonModel.getRWID() != null && jsonModel.getMX_BIANH() != null)
                return true;
            else {
                return false;
            }
        } else {
            return true;
        }
    }


    //更新数据到当前系统
    @Override
    public void update(String descDir) throws Exception {
        logger.info("updateDatas updateRootDir = {}", manager.updateTempdir);
        if (!FileUitls.fileExists(srcFile)) {
            manager.sendUpdateMessage("表模型文件:" + srcFile + "不存在");
            throw new Exception("表模型文件:" + srcFile + "不存在");
        }
        File file = new File(srcFile);
        try {
            manager.sendUpdateMessage("更新表模型:" + srcFile);
            // Failures are logged with the file name and rethrown, so the caller still sees them.
            VersionServiceHelper.getCoreDbService().syncModelFromJsonModel(file);
        } catch (Exception e) {
            logger.error("更新表模型异常，file = {}", file.getName(), e);
            throw e;
        }
    }


    //备份
    @Override
    public void backup() throws Exception {
        // The table name is the file name without its extension, for example T_USER from
        // T_USER.json; an unknown table stops the backup.
        String tableName= FileUitls.extractFileNameWithNoExt(srcFile);
        List<CoreTables> tbs=VersionServiceHelper.getCoreTablesService().findListByTableNames(Lists.newArrayList(tableName));
        if(tbs.size()==0)
            throw new Exception("不存在表模型:"+tableName);
        List<CoreTables> tbbs= tableModelQueryAnToFile(tbs,getBackupTableModelDir());
        manager.sendUpdateMessage("备份表模型:"+tbbs.get(0).getMX_BIANH()+"...");
    }
    private String getBackupTableModelDir() throws Exception {
        // backup and restore share this folder, so restore looks here for <table>.json.
        return  manager.getBackupRootDir()+ File.separator+  "tableModel";
    }

    //还原
    @Override
    public void restore() throws Exception {
        String tableName= FileUitls.extractFileNameWithNoExt(srcFile);
        File file=new File(getBackupTableModelDir()+File.separator+tableName+".json");
        // With no backup file, restore does nothing and raises no error.
        if(file.exists()) {
            manager.sendUpdateMessage("还原表模型:"+tableName+"...");
            VersionServiceHelper.getCoreDbService().syncModelFromJsonModel(file);
        }
    }



    private CoreTables tableModel;

    public CoreTables getTableModel() {
        return tableModel;
    }

    public void setTableModel(CoreTables tableModel) {
        this.tableModel = tableModel;
    }

    @Override
    public String toString() {
        return tableModel.getMX_BIANH() + "," + tableModel.getMX_MINGC();
    }

    @Override
    public String getSort() {
        // String concatenation turns a null srcFile into the text null, so a key is still formed.
        return this.jsonKey+srcFile;
    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a VerionResourceBase makes the cast throw ClassCastException.
        // The comparison uses the same key as getSort.
        VerionResourceBase p=(VerionResourceBase)o;
        return (this.jsonKey+srcFile).compareTo(p.jsonKey+p.srcFile);
    }
}
