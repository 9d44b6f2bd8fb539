/*
 * Manages upgrade-pack records: creating them, deleting them together with their files, listing
 * candidate resources by type, and turning a pack's stored JSON into either editable path lists or
 * read-only trees. Deletion removes the row first, then the pack's private directory and zip under
 * the upload path, then the built pack file named by VERP_GENGXBLJ. findVersionPackJson returns
 * plain path lists per resource type unless readonly is "disabled". In that case
 * parseVersionPackJson builds tree nodes through parseJsonToTreeNodes, which expands each path
 * with convertPathToTreeNode and orders the result with sortTreeNodes. Packing and resource
 * listing are delegated to VersionManager and the resource classes.
 */
package com.quavora.manager.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.entity.CoreVersionPack;
import com.quavora.manager.mapper.CoreVersionPackMapper;
import com.quavora.manager.service.CoreVersionPackService;
import com.quavora.manager.service.version.FileResource;
import com.quavora.manager.service.version.FileResourceItem;
import com.quavora.manager.service.version.JarResource;
import com.quavora.manager.service.version.MenuResource;
import com.quavora.manager.service.version.ScriptResource;
import com.quavora.manager.service.version.TableModelResource;
import com.quavora.manager.service.version.VersionManager;
import com.quavora.manager.service.version.VersionResourceType;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 升级包管理接口实现
 *
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreVersionPackServiceImpl extends BaseServiceImpl<CoreVersionPack> implements CoreVersionPackService {

    private static Logger logger = LoggerFactory.getLogger(CoreVersionPackServiceImpl.class);

    /**
     * 升级包资源根目录 （相对私有文件目录）
     */
    private static final String WEB_INF = "WEB-INF";

    @Autowired
    private CoreVersionPackMapper coreVersionPackMapper;

    /**
     * RWID为空时生成新的RWID后再插入
     */
    @Override
    public CoreVersionPack addEntity(CoreVersionPack entity) throws Exception {
        // A blank RWID is replaced by a UUID; the creator is always the current user.
        if (StringUtils.isBlank(entity.getRWID())) {
            entity.setRWID(UtilServiceImpl.getUUID());
        }
        entity.setSYS_CREATOR(Context.getInstance().securityService.getCurrentUser().getId());
        coreVersionPackMapper.insertSelective(entity);
        // The row is re-read by RWID, so the caller gets the row as stored rather than the
        // submitted object.
        entity = coreVersionPackMapper.selectByPrimaryKey(entity.getRWID());
        return entity;
    }

    @Override
    public int removeById(String id) throws Exception {

        // 删除升级包文件
        CoreVersionPack coreVersionPack = this.getEntity(id);
        // A missing record throws before anything is deleted.
        if (null == coreVersionPack) throw new Exception("获取升级包信息失败：RWID = " + id);

        // The row is deleted before the files. An exception thrown by a later file step rolls the
        // row deletion back, but files already removed stay removed.
        int ret = coreVersionPackMapper.deleteByPrimaryKey(id);
        // 删除升级包私有文件
        String filePath = FileUitls.getUploadPath() + FileUitls.SEPARATOR + "packs" + FileUitls.SEPARATOR + id;
        // The directory is deleted only if it exists, while deleting the zip is attempted
        // regardless; for id abc the two targets are <upload>/packs/abc and
        // <upload>/packs/abc.zip.
        if (FileUitls.fileExists(filePath)) FileUitls.deleteDirectory(filePath);
        FileUitls.deleteFile(filePath + ".zip");

        // 删除升级包
        if (StringUtils.isNotBlank(coreVersionPack.getVERP_GENGXBLJ()) && FileUitls.fileExists(coreVersionPack.getVERP_GENGXBLJ())) {
            // VERP_GENGXBLJ is checked as stored, then resolved with getUploadDirRealPath, and the
            // resolved path is checked again before it is deleted.
            filePath = FileUitls.getUploadDirRealPath(coreVersionPack.getVERP_GENGXBLJ());
            if (StringUtils.isNotBlank(filePath) && FileUitls.fileExists(filePath)) {
                FileUitls.deleteFile(filePath);
                logger.info("删除升级包：RWID = {}, fileName = {}", id, filePath);
            }
        }
        return ret;
    }

    /**
     * 获取目录文件列表
     *
     * @param rwid
     * @param type
     * @return
     * @throws Exception
     */
    @Override
    public List<FileResourceItem> readDirTree(String rwid, String type) throws Exception {
        // Only type selects the listing; getPackFiles throws for an unknown type.
        return this.getPackFiles(type);
    }

    @Override
    public void zipVersionPack(CoreVersionPack coreVersionPack) throws Exception {
        // Packing is done entirely by a VersionManager built from the given record.
        VersionManager manager = new VersionManager(coreVersionPack);
        manager.pack();
    }

    /**
     * 获取待选的升级包文件
     *
     * @param type
     * @return
     */
    private List<FileResourceItem> getPackFiles(String type) throws Exception {
        // type is compared case-insensitively with each VersionResourceType value. Each resource
        // class is built with null and an empty string, and any other type throws.
        if (type.equalsIgnoreCase(VersionResourceType.file.Value())) {
            return new FileResource(null, "").getResourceFiles();
        } else if (type.equalsIgnoreCase(VersionResourceType.jar.Value())) {
            return new JarResource(null, "").getResourceFiles();
        } else if (type.equalsIgnoreCase(VersionResourceType.menu.Value())) {
            return new MenuResource(null, "").getResourceFiles();
        } else if (type.equalsIgnoreCase(VersionResourceType.script.Value())) {
            return new ScriptResource(null, "").getResourceFiles();
        } else if (type.equalsIgnoreCase(VersionResourceType.tableModel.Value())) {
            return new TableModelResource(null, "").getResourceFiles();
        } else {
            throw new Exception("错误的版本资源type:" + type);
        }
    }

    /**
     * No separator is inserted between the class path and type.
     */
    String getBaseDir(String type) throws FileNotFoundException {
        return FileUitls.getClassPath() + type;
    }

    /**
     * 返回升级包json中各类型资源的文件列表；readonly为disabled时以树的形式返回
     *
     * @param rwid 升级包ID
     * @param readonly 只读标记
     * @return map 各类型资源文件列表及json文件部分解析
     */
    @Override
    public Map<String, Object> findVersionPackJson(String rwid, String readonly) throws Exception {
        // Blank or null content is treated below as an empty JSON object, giving empty lists and
        // empty strings.
        String content = coreVersionPackMapper.getVerPackJsonById(rwid);
        String disabledName = "disabled";
        // This is an exact, case-sensitive match; any other readonly value, including null,
        // returns the editable list form.
        if (disabledName.equals(readonly)) return this.parseVersionPackJson(content);

        Map<String, Object> map = new HashMap<>(9);
        JSONObject json = StringUtils.isBlank(content) ? new JSONObject() : JSONObject.parseObject(content);
        // The editable form includes menu, while the read-only tree form omits it.
        String[] types = {VersionResourceType.tableModel.Value(), VersionResourceType.jar.Value(), VersionResourceType.script.Value(), VersionResourceType.file.Value(), VersionResourceType.menu.Value()};
        for (String type : types) {
            Object value = new ArrayList<>();
            // Each array is re-parsed as a List<String>, and a missing type maps to an empty list;
            // for example, {"jar":["a.jar"]} gives jar → [a.jar] and [] for the other four types.
            if (json.containsKey(type)) value = JSONObject.parseArray(json.getJSONArray(type).toString(), String.class);
            map.put(type, value);
        }

        // The four scalar fields are copied as strings, or as an empty string when absent.
        map.put("VERP_CAOZXT", !json.containsKey("VERP_CAOZXT") ? "" : json.getString("VERP_CAOZXT"));
        map.put("VERP_DATABASE", !json.containsKey("VERP_DATABASE") ? "" : json.getString("VERP_DATABASE"));
        map.put("VERP_ZUIXBB", !json.containsKey("VERP_ZUIXBB") ? "" : json.getString("VERP_ZUIXBB"));
        map.put("VERP_YWZUIXBB", !json.containsKey("VERP_YWZUIXBB") ? "" : json.getString("VERP_YWZUIXBB"));

        return map;
    }

    /**
     * 对已经生成的升级包json文件进行解析，以树的形式展现，用于查看升级包内容，不可修改。
     *
     * @param jsonStr json字符串
     * @return map 各类型资源的树节点列表及json文件部分解析
     */
    private Map<String, Object> parseVersionPackJson(String jsonStr) throws Exception {
        Map<String, Object> map = new HashMap<>(9);
        JSONObject json = StringUtils.isBlank(jsonStr) ? new JSONObject() : JSONObject.parseObject(jsonStr);
        // menu is left out because parseJsonToTreeNodes accepts only jar, file, script and
        // tableModel and throws for anything else.
        String[] types = {VersionResourceType.tableModel.Value(), VersionResourceType.jar.Value(), VersionResourceType.script.Value(), VersionResourceType.file.Value()};
        for (String type : types) {
            // A missing key yields a null array, which produces a list holding only the root node.
            List<Map<String, Object>> list = parseJsonToTreeNodes(json.getJSONArray(type), type);
            map.put(type, list);
        }

        map.put("VERP_CAOZXT", !json.containsKey("VERP_CAOZXT") ? "" : json.getString("VERP_CAOZXT"));
        map.put("VERP_DATABASE", !json.containsKey("VERP_DATABASE") ? "" : json.getString("VERP_DATABASE"));
        map.put("VERP_ZUIXBB", !json.containsKey("VERP_ZUIXBB") ? "" : json.getString("VERP_ZUIXBB"));
        map.put("VERP_YWZUIXBB", !json.containsKey("VERP_YWZUIXBB") ? "" : json.getString("VERP_YWZUIXBB"));

        return map;
    }

    /**
     * 解析已生成升级包
     *
     * @param jsonArr 目录
     * @param type    根目录类型
     * @return List
     * @throws Exception
     */
    private List<Map<String, Object>> parseJsonToTreeNodes(JSONArray jsonArr, String type) throws Exception {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> node = new HashMap<>(5);
        String rootName = null;
        String rootId = "";
        // jar and file each get their own root WEB-INF/<type>, named after the type, while script
        // and tableModel share WEB-INF as root.
        if (VersionResourceType.jar.Value().equals(type) || VersionResourceType.file.Value().equals(type)) {
            rootName = type;
            rootId = WEB_INF + FileUitls.SEPARATOR + type;
        } else if (VersionResourceType.script.Value().equals(type) || VersionResourceType.tableModel.Value().equals(type)) {
            rootName = WEB_INF;
            rootId = WEB_INF;
        } else {
            throw new Exception("无效的目录类型type = " + type);
        }

        node.put("id", FileUitls.formatWebPath(rootId));
        node.put("parentId", null);
        node.put("name", rootName);
        node.put("isParent", true);
        node.put("open", true);
        if (null != jsonArr && jsonArr.size() > 0) {

            // Nodes are keyed by formatted id, so a directory shared by several paths appears only
            // once; a later node with the same id replaces the earlier one.
            Map<String, Map<String, Object>> nodes = new HashMap<>(16);
            nodes.put(FileUitls.formatWebPath(rootId), node);
            int len = jsonArr.size();
            String filePath;
            for (int i = 0; i < len; i++) {
                filePath = jsonArr.getString(i);
                if (StringUtils.isBlank(filePath)) continue;
                // Makes the path relative to the root; for example, with / as SEPARATOR, root
                // WEB-INF/jar and entry WEB-INF/jar/lib/a.jar give lib/a.jar.
                filePath = FileUitls.formatWebPath(filePath).replace(rootId + FileUitls.SEPARATOR, "");
                nodes.putAll(convertPathToTreeNode(filePath, rootId));
            }
            list.addAll(nodes.values());
            list = sortTreeNodes(list);
        } else { //若该目录下无文件列表则仅展示根节点
            logger.info("升级包中未选择 类型type = {}的文件", type);
            list.add(node);
        }
        return list;
    }

    /**
     * 按照节点的类型与id进行排序
     *
     * @param nodes 树节点
     * @return
     */
    private List<Map<String, Object>> sortTreeNodes(List<Map<String, Object>> nodes) {
        // parseJsonToTreeNodes always passes at least the root node, so the null return is not
        // reached from there.
        if (null == nodes || nodes.isEmpty()) return null;
        // 目录节点(含isParent)在前，同类节点按id排序
        Collections.sort(nodes, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                String o1Id = (String) o1.get("id");
                String o2Id = (String) o2.get("id");
                String parentName = "isParent";
                // Directories (nodes with isParent) sort before files, and each group is ordered
                // by id ignoring case. The root also has isParent and a shorter id, so it precedes
                // its subdirectories.
                if (o1.containsKey(parentName) && o2.containsKey(parentName))
                    return o1Id.compareToIgnoreCase(o2Id);
                else if (o1.containsKey(parentName) && !o2.containsKey(parentName))
                    return -1;
                else if (!o1.containsKey(parentName) && o2.containsKey(parentName))
                    return 1;
                else
                    return o1Id.compareToIgnoreCase(o2Id);
            }
        });
        return nodes;
    }

    /**
     * 将文件目录转换为树节点
     *
     * @param path 文件目录路径
     * @param root 根目录路径
     * @return map 转换后的树节点
     */
    private Map<String, Map<String, Object>> convertPathToTreeNode(String path, String root) {
        Map<String, Map<String, Object>> nodes = new HashMap<>(16);
        // The recursion ends on a blank remainder or when the path equals the root.
        if (StringUtils.isBlank(path) || root.equals(path)) return nodes;

        Map<String, Object> node = new HashMap<>(6);
        node.put("parentId", FileUitls.formatWebPath(root));

        // Splits at the first separator: lib/a.jar under root R makes directory node R/lib with
        // parent R, then recurses with a.jar under R/lib to make file node R/lib/a.jar.
        int index = path.indexOf(FileUitls.SEPARATOR);
        if (-1 == index) { // 不含分隔符，即path为文件名。
            node.put("id", FileUitls.formatWebPath(root + FileUitls.SEPARATOR + path));
            node.put("name", path);
            nodes.put(FileUitls.formatWebPath(root + FileUitls.SEPARATOR + path), node);
        } else {
            String name = path.substring(0, index);
            node.put("id", FileUitls.formatWebPath(root + FileUitls.SEPARATOR + name));
            node.put("name", name);
            node.put("isParent", true);
            nodes.put(FileUitls.formatWebPath(root + FileUitls.SEPARATOR + name), node);
            nodes.putAll(convertPathToTreeNode(path.substring(index + 1), root + FileUitls.SEPARATOR + name));
        }

        return nodes;
    }

    @Override
    public String findVersionPackLog(String rwid) throws Exception {
        // Returns the pack's stored log for the RWID directly from the mapper.
        return coreVersionPackMapper.getPackLogById(rwid);
    }
}
