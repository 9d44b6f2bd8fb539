/*
 * Handles the menu part of a version package. It looks up the menu record, and the function record
 * it links to, through the core resource service, and lists menu-linked categories and models as
 * tree items for selection. Scanning is passed to a MenuPacker and updating to a MenuUpdate. The
 * two entity getters keep their first successful lookup in private fields. Only the constructor
 * taking isUpdate creates the updater, so update, backup and restore need an instance built that
 * way; pack does nothing.
 */
package com.quavora.manager.service.version;

import com.google.common.collect.Lists;
import com.quavora.admin.entity.CoreRes;
import com.quavora.admin.service.CoreResService;
import com.quavora.z1.core.context.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MenuResource extends VerionResourceBase {
    public  static String SUFFIX=".json";
    /**
     * 输出选定的菜单
     */

    @Deprecated
    public List<String> menuIds;

    public String menuId;
    MenuUpdate updater;

    @Deprecated
    public MenuResource(VersionManager versionManager, List<String> menuIds) {
        super(versionManager, null);
        this.menuIds = menuIds;
        this.jsonKey = VersionResourceType.menu.Value();
    }

    public MenuResource(VersionManager versionManager, String menuId) throws Exception {
        super(versionManager, menuId);
        this.menuId = menuId;
        this.jsonKey = VersionResourceType.menu.Value();
    }

    /**
     * isUpdate is never read. Creating the MenuUpdate here at once scans the update temp directory
     * and registers table-model and icon resources on the manager.
     */
    public MenuResource(VersionManager manager, String menuId, Boolean isUpdate) throws Exception {
        super(manager, menuId);
        this.menuId = menuId;
        this.jsonKey = VersionResourceType.menu.Value();
        updater = new MenuUpdate(this);
    }

    private CoreRes menuCoreRes = null;

    /**
     * Loads the record whose id is menuId on the first call and reuses it afterwards. An empty
     * result throws without caching anything, so a later call queries again.
     */
    public CoreRes getMenuEntity() throws Exception {
        if (this.menuCoreRes == null) {
            List<CoreRes> ret = VersionServiceHelper.getCoreResService().findByIds(Arrays.asList(menuId));
            if (ret.size() <= 0) {
                throw new Exception("无法获取菜单资源.菜单id:[" + menuId + "]");
            }
            this.menuCoreRes = ret.get(0);
        }
        return this.menuCoreRes;
    }

    private CoreRes functionRes = null;

    /**
     * Follows the menu's RELE_RES_ID to a second record, and a blank link returns null at once.
     * When the lookup finds nothing the field stays null, so each call repeats the query.
     */
    public CoreRes getFunctionEntity() throws Exception {
        if (this.functionRes == null) {
            CoreRes menuRes = getMenuEntity();
            if (!StringUtils.isNotBlank(menuRes.getRELE_RES_ID()))
                return null;
            List<CoreRes> funcRes = VersionServiceHelper.getCoreResService().findByIds(Arrays.asList(menuRes.getRELE_RES_ID()));
            if (funcRes.size() > 0)
                functionRes = funcRes.get(0);
        }
        return functionRes;
    }

    @Override
    public List<FileResourceItem> getResourceFiles() {
        //输出菜单关联模型情况，模型下的视图
        return readMenuLinkModel();
    }

    /**
     * Ignores menuId and asks the service for every menu-linked entry using an empty filter map,
     * turning each entry into a collapsed tree item.
     */
    private List<FileResourceItem> readMenuLinkModel() {
        CoreResService coreResService = Context.getInstance().getBean(CoreResService.class);
        List<CoreRes> dataList = coreResService.findMenuLinkModel(new HashMap<>());
        List<FileResourceItem> items = Lists.newArrayList();
        for (CoreRes coreRes : dataList) {
            FileResourceItem item = new FileResourceItem();
            String sysparentid = coreRes.getSYS_PARENTID();
            item.setId(coreRes.getRWID());
            //parentId为空表示分类，不为空则为模型
            item.setParentId(StringUtils.isBlank(sysparentid) ? null : sysparentid);
            item.setName(coreRes.getOBJNAME());
            item.setOpen(false);
            //父节点
            item.setIsParent(StringUtils.isBlank(sysparentid));
            //不可选中
            if (coreRes.getORGID().equals(coreRes.getRWID())) {
                item.setNocheck(true);
            }
            items.add(item);
        }
        return items;
    }

    private MenuPacker packer;

    /**
     * Returns the packer field when it is set, otherwise a new MenuPacker built on this resource;
     * that new packer is not stored in the field.
     */
    public MenuPacker getPacker() throws IOException {
        if (packer == null)
            return new MenuPacker(this);
        else
            return packer;
    }

    //输出资源文件
    @Override
    public void scan() throws Exception {
        getPacker().scan();
    }

    @Override
    public void pack() throws Exception {

    }

    //更新数据到当前系统
    @Override
    public void update(String descDir) throws Exception {
        updater.update();
    }

    //备份
    @Override
    public void backup() throws Exception {
        updater.backup();
    }

    //还原
    @Override
    public void restore() throws Exception {
        updater.retore();
    }
}
