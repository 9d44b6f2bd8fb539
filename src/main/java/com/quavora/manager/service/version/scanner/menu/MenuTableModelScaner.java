/*
 * Collects the dependencies that a menu resource brings into a version pack. Each helper sets a
 * known table id and a SQL filter condition on a CoreTables, fetches the matching data through the
 * menu resource, and wraps the first returned table model in a TableModelResource. doScan picks a
 * shorter or a longer set of these, depending on the menu's RES_TYPE, and hands each one to the
 * packer in a fixed order. Ancestor chains stored as "_"-separated ids in SYS_PARENTS widen the
 * filters so that parent rows are packed too. The icon helper also locates the icon file on disk.
 */
package com.quavora.manager.service.version.scanner.menu;

import com.alibaba.fastjson.JSON;
import com.quavora.admin.entity.CoreRes;
import com.quavora.manager.entity.CoreFileRes;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.service.version.FileResource;
import com.quavora.manager.service.version.MenuPacker;
import com.quavora.manager.service.version.MenuResource;
import com.quavora.manager.service.version.TableModelResource;
import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.manager.service.version.VersionServiceHelper;
import com.quavora.manager.service.version.scanner.VersionPackResourceDependScanerBase;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.BdOrg;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.util.FileUitls;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MenuTableModelScaner extends VersionPackResourceDependScanerBase {

    public MenuTableModelScaner() {
    }

    public MenuTableModelScaner(VerionResourceBase verionResource) {
        super(verionResource);
    }

    /**
     * Table-model ids that the helpers assign to CoreTables.setRWID to choose which table a query
     * reads: the resource table, its detail table, the file-resource table and the org table.
     */
    String CORE_RES_TABLE_ID = "E51669911BD34BC79D110E3DB6F8FE6E";
    String CORE_RES_MX_TABLE_ID = "B5F7E3E133B445F9A4EE8BC4FAE4B99C";
    String CORE_FILERES_TABLE_ID = "D4AB77C149154C97A5168009DC55210D";
    String BD_ORG_TABLE_ID = "DAFC9C82FF404EDDBF022997B27196C1";

    /**
     * The cast throws ClassCastException if the scanner was built around a resource that is not a
     * MenuResource; every helper below goes through it.
     */
    MenuResource getMenuResource() {
        return (MenuResource) verionResource;
    }

    CoreTables getMenuCoreTable() throws Exception {
        return VersionServiceHelper.getCoreTablesService().getEntity(CORE_RES_TABLE_ID);
    }

    @Override
    public void doScan(MenuPacker packer) throws Exception {
        //该资源类型只打包菜单、明细、机构和图标依赖
        if (getMenuResource().getMenuEntity().getRES_TYPE().equalsIgnoreCase("4C5CE7CCD7124C448A82E65B965B36CC")) {
            packer.addDependenciy(getMenuResTableModelResource());
            packer.addDependenciy(getCoreResMXTableModelResource());
            packer.addDependenciy(getMenuOrgTableModelResource());
            packer.addDependenciy(getMenuIconResource());
        } else {
            packer.addDependenciy(getMenuResTableModelResource());
            packer.addDependenciy(getCoreResMXTableModelResource());
            packer.addDependenciy(getMenuOrgTableModelResource());
            packer.addDependenciy(getCoreResFunctionTableModelResource());
            packer.addDependenciy(getMenuIconResource());
            packer.addDependenciy(getButtonResTableModelResource());
            packer.addDependenciy(getRightResouce());
        }
    }

    //转义SQL字符串字面量中的单引号
    private String escapeSql(String value) {
        // Doubling quotes keeps a value inside its SQL string literal, for example O'K becomes
        // O''K. Null is passed through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds an IN clause from ids: ["A","B"] with "RWID in " gives "RWID in  ( 'A','B' ) ". The
     * last character removed is the trailing comma after the final id. An empty list returns ""
     * without the prefix, so the caller gets no filter text.
     */
    private String joinSqlInList(List<String> ids, String start) {
        StringBuilder stringBuilder = new StringBuilder(start);
        if (ids.size() == 0) {
            return "";
        }
        stringBuilder.append(" ( ");
        for (String id : ids) {
            stringBuilder.append("'" + escapeSql(id) + "',");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        stringBuilder.append(" ) ");
        return stringBuilder.toString();
    }

    TableModelResource getMenuResTableModelResource() throws Exception {
        //查询所有菜单的父菜单表主数据模型
        CoreTables tb = new CoreTables();
        CoreRes menuRes = getMenuResource().getMenuEntity();
        List<String> ids = new ArrayList<String>();
        // A SYS_PARENTS value of "P1_P2" becomes the ids P1 and P2, so the filter selects the
        // ancestor menus.
        if (StringUtils.isNotBlank(menuRes.getSYS_PARENTS())) {
            ids.addAll(Arrays.asList(menuRes.getSYS_PARENTS().split("_")));
        }
        // A top-level menu has no parents, so the menu's own id is used and the IN list is never
        // empty.
        if (ids.size() == 0) {
            ids.add(getMenuResource().menuId);
        }
        tb.setRWID(CORE_RES_TABLE_ID);
        tb.setDataFilterCnd(joinSqlInList(ids, "RWID in "));
        List<CoreTables> tbs = getMenuResource().getTableModelData(Arrays.asList(tb));
        if (tbs.size() == 0) {
            throw new Exception("无法获取菜单的表模型[" + tb.getMX_BIANH() + "]");
        }
        // Only the first returned table model is packed. An empty result is treated as a failure
        // rather than an empty dependency.
        return new TableModelResource(getMenuResource().manager, tbs.get(0));
    }

    TableModelResource getMenuOrgTableModelResource() throws Exception {
        //查询所有机构的父机构表主数据模型
        CoreTables tb = new CoreTables();
        String orgId = getMenuResource().getMenuEntity().getORGID();
        List<String> ids = new ArrayList<String>();
        // The org service is taken from the application context because the menu entity only holds
        // the org id.
        CoreOrgService coreOrgService = Context.getInstance().getBean(CoreOrgService.class);
        BdOrg bdOrg = coreOrgService.getEntity(orgId);
        if (StringUtils.isNotBlank(bdOrg.getSYS_PARENTS())) {
            ids.addAll(Arrays.asList(bdOrg.getSYS_PARENTS().split("_")));
        }

        // The fallback is the menu's own org id, mirroring the fallback for the menu's parents.
        if (ids.size() == 0) {
            ids.add(getMenuResource().getMenuEntity().getORGID());
        }

        tb.setRWID(BD_ORG_TABLE_ID);
        tb.setDataFilterCnd(joinSqlInList(ids, "RWID in "));
        List<CoreTables> tbs = getMenuResource().getTableModelData(Arrays.asList(tb));
        if (tbs.size() == 0) {
            throw new Exception("无法获取菜单的表模型[" + tb.getMX_BIANH() + "]");
        }
        return new TableModelResource(getMenuResource().manager, tbs.get(0));
    }

    TableModelResource getButtonResTableModelResource() throws Exception {
        CoreTables tb = new CoreTables();
        tb.setRWID(CORE_RES_TABLE_ID);
        // Selects child resources of this menu whose RES_TYPE is either of two fixed type ids, so
        // those child rows are packed with it.
        tb.setDataFilterCnd("SYS_PARENTID ='" + escapeSql(getMenuResource().menuId) + "'"
                + " AND (RES_TYPE='BB8C269F94114CAD8E0FFE530A404C64'"
                + " OR RES_TYPE='CCCA1C15284D481E88C7CA2B828EFBED'"
                + ")");
        List<CoreTables> tbs = getMenuResource().getTableModelData(Arrays.asList(tb));
        if (tbs.size() == 0) {
            throw new Exception("无法获取菜单的表模型[" + tb.getMX_BIANH() + "]");
        }
        return new TableModelResource(getMenuResource().manager, tbs.get(0));
    }

    TableModelResource getCoreResMXTableModelResource() throws Exception {
        CoreTables tb = new CoreTables();
        tb.setRWID(CORE_RES_MX_TABLE_ID);
        // Detail rows are linked to the menu by RES_ID instead of by RWID.
        tb.setDataFilterCnd("RES_ID='" + escapeSql(getMenuResource().menuId) + "'");
        List<CoreTables> tbs = getMenuResource().getTableModelData(Arrays.asList(tb));
        if (tbs.size() == 0) {
            throw new Exception("无法获取菜单的表模型[" + tb.getMX_BIANH() + "]");
        }
        return new TableModelResource(getMenuResource().manager, tbs.get(0));
    }

    TableModelResource getCoreResFunctionTableModelResource() throws Exception {
        //查询关联功能的所有父资源表主数据模型
        CoreTables tb = new CoreTables();
        CoreRes menuRes = getMenuResource().getMenuEntity();
        List<String> ids = new ArrayList<String>();
        tb.setRWID(CORE_RES_TABLE_ID);
        // A menu without a linked function returns null here, and that null is still passed to
        // addDependenciy in the longer branch of doScan.
        if (StringUtils.isBlank(menuRes.getRELE_RES_ID())) {
            return null;
        }
        CoreRes funcRes = getMenuResource().getFunctionEntity();
        // A null function entity skips the parent lookup and falls through to the fallback below.
        if (funcRes != null && StringUtils.isNotBlank(funcRes.getSYS_PARENTS())) {
            ids.addAll(Arrays.asList(funcRes.getSYS_PARENTS().split("_")));
        }
        // Falls back to the linked function's id when the function has no parents or is absent.
        if (ids.size() == 0) {
            ids.add(menuRes.getRELE_RES_ID());
        }
        tb.setDataFilterCnd(joinSqlInList(ids, "RWID in "));
        List<CoreTables> tbs = getMenuResource().getTableModelData(Arrays.asList(tb));
        if (tbs.size() == 0) {
            throw new Exception("无法获取菜单的表模型[" + tb.getMX_BIANH() + "]");
        }
        return new TableModelResource(getMenuResource().manager, tbs.get(0));
    }

    TableModelResource getRightResouce() {
        return null;
    }

    /**
     * Returns the file-resource table model first, followed by the icon file itself only when the
     * file is found on disk.
     */
    List<VerionResourceBase> getMenuIconResource() throws Exception {
        List<VerionResourceBase> ret = new ArrayList<VerionResourceBase>();
        CoreTables tb = new CoreTables();
        CoreRes menuRes = getMenuResource().getMenuEntity();
        tb.setRWID(CORE_FILERES_TABLE_ID);
        // Selects the file-resource row whose RWID equals the menu's ICON_SMALL value.
        tb.setDataFilterCnd("RWID='" + escapeSql(menuRes.getICON_SMALL()) + "'");
        List<CoreTables> tbs = getMenuResource().getTableModelData(Arrays.asList(tb));
        if (tbs.size() == 0) {
            throw new Exception("无法获取菜单的表模型[" + tb.getMX_BIANH() + "]");
        }
        TableModelResource tbModel = new TableModelResource(getMenuResource().manager, tbs.get(0));
        ret.add(tbModel);
        if (tbs.get(0).getRows().size() > 0) {
            // The rows are serialised to JSON and parsed back so that they can be read as typed
            // CoreFileRes objects. Only the first row's path is used.
            List<CoreFileRes> fileRes = JSON.parseArray(JSON.toJSONString(tbs.get(0).getRows()), CoreFileRes.class);
            String fileResPath = fileRes.get(0).getWJZY_ZIYLJ();
            if (StringUtils.isNotBlank(fileResPath)) {
                // The path is looked up under the class path first and under the upload path
                // second. If neither location has the file, only the table model is returned.
                File file = new File(FileUitls.getClassPath() + fileResPath);
                if (!file.exists()) {
                    file = new File(FileUitls.getUploadPath() + fileResPath);
                }
                if (file.exists()) {
                    // The canonical path resolves any relative segments in the joined path before
                    // the file is handed over for packing.
                    FileResource fr = new FileResource(getMenuResource().manager, file.getCanonicalPath());
                    ret.add(fr);
                }
            }
        }
        return ret;
    }

    List<VerionResourceBase> getPageModelResource() {
        return null;
    }

}
