/*
 * Collects what a menu depends on for version packing and queues table data for its permission
 * records. scan passes this packer to each scanner returned for the menu resource, then hands the
 * gathered list to the manager's dependency manager. The private helpers build quoted id-list
 * filters. createAuthFile writes the permission tables for the given resource ids. createUserFile
 * then writes the linked user-department tables and appends CoreTables entries with filters for
 * related role, user, org and dept tables to sourceList. checkdoubleMap records the RWID of each
 * table written.
 */
package com.quavora.manager.service.version;

import com.alibaba.fastjson.JSON;
import com.quavora.admin.entity.CoreRightRes;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.service.version.scanner.FileResDependScanerManager;
import com.quavora.manager.service.version.scanner.VersionPackResourceDependScanerBase;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.CoreUserDept;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MenuPacker {
    private MenuResource menuResource;
    List<VersionPackResourceDependScanerBase>  scaners = new ArrayList<VersionPackResourceDependScanerBase>();
    /**
     * Filled through the addDependenciy overloads; scan passes the whole list on.
     */
    public List<VerionResourceBase> dependencies = new ArrayList<VerionResourceBase>();

    public void addDependenciy(VerionResourceBase res) {
        // Null resources are dropped; duplicates are kept.
        if (res != null) dependencies.add(res);
    }

    /**
     * A null list is ignored; otherwise every element is logged and added as it is.
     */
    public void addDependenciy( List<VerionResourceBase>  lstRes) {
        if(lstRes!=null) {
            for(VerionResourceBase res:lstRes) {
            	Context.getInstance().logService.debug("增加打包表模型:{}",res);
            }
            dependencies.addAll(lstRes);
        }
    }

    public MenuPacker(MenuResource menuResource ) throws IOException {
        this.menuResource = menuResource;
    }

    public void packEx() throws Exception{
    }

    public void scan() throws Exception {
        // Without a menu id nothing is scanned and no dependencies reach the manager.
        if(StringUtils.isBlank(menuResource.menuId)) {
            return;
        }

        List<VersionPackResourceDependScanerBase> scaners = FileResDependScanerManager.getScanerInstances(menuResource);
        for( int i=0; i < scaners.size(); i++) {
            VersionPackResourceDependScanerBase scaner = scaners.get(i);
            scaner.doScan(this);
        }

        for(int i =0; i< dependencies.size(); i++) {
            VerionResourceBase dep = dependencies.get(i);
            Context.getInstance().logService.debug("dependencies:{}",dep);
        }

        // dependencies is not cleared, so calling scan twice hands the manager the same entries
        // again.
        menuResource.manager.dependManager.addDependenciy(dependencies);
    }

    /**
     * Appends each id in quotes followed by a comma, drops the final comma and closes the list.
     * Ids x and y with start " res_id in ( " give " res_id in ( 'x','y' ) ". With an empty list,
     * the character removed is the last one of start.
     */
    private String getIds(List<String> modelList, String start){
        StringBuilder stringBuilder = new StringBuilder(start);
        for (String id:modelList){
            stringBuilder.append("'"+id+"',");
        }
        stringBuilder.deleteCharAt(stringBuilder.length()-1);
        stringBuilder.append(" ) ");
        return stringBuilder.toString();
    }

    private void createAuthFile(List<String> resList, List<CoreTables> sourceList, Map<String, String> checkdoubleMap) throws Exception {
        // 最后追加权限列表
        String authTableRwid = "54C9CE5B05D54F74AA992377D6823D69";
        // The fetched permission tables are written out and their ROLE_DEP_ID values collected.
        // The map serves as a set, so each id appears once.
        String filter = getIds(resList, " res_id in ( ");
        List<CoreTables> dataList = menuResource.getTableModelData(authTableRwid,filter);
        Map<String,String> map = new HashMap<>(16);
        for (CoreTables tb:dataList){
            // 增加到创建的表列表
            menuResource.tableModelToFile(tb);

            checkdoubleMap.put(tb.getRWID(),tb.getRWID());
            // Rows become CoreRightRes objects by serializing them to JSON and parsing the result
            // back.
            List<CoreRightRes> authDataList =  JSON.parseArray(JSON.toJSONString(tb.getRows()), CoreRightRes.class);
            for(CoreRightRes tempCoreRightRes:authDataList){
                String userdeptid = tempCoreRightRes.getROLE_DEP_ID();
                if(!map.containsKey(userdeptid)){
                    map.put(userdeptid,userdeptid);
                }
            }
        }
        // The user-department step runs only when at least one permission row was found.
        if(map.size()>0) {
            createUserFile(map, sourceList, checkdoubleMap);
        }
    }

    // 追加用户列表
    private void createUserFile(Map<String, String> map, List<CoreTables> sourceList, Map<String, String> checkdoubleMap)  throws Exception{

        // 最后追加角色列表
        String userdeptTableRwid = "20D9C352AA484FC9954F53C39B2AEDBE";
        // Same id-list pattern as getIds, but closed without a trailing space.
        StringBuilder stringBuilder = new StringBuilder(" rwid in ( ");
        for(String id:map.keySet()){
            stringBuilder.append("'"+id+"',");
        }
        stringBuilder.deleteCharAt(stringBuilder.length()-1);
        stringBuilder.append(")");
        Map<String, String> roleMap = new HashMap<>(16);
        Map<String, String> userMap = new HashMap<>(16);
        Map<String, String> orgMap = new HashMap<>(16);
        Map<String, String> deptMap = new HashMap<>(16);

        List<CoreTables> dataList = menuResource.getTableModelData(userdeptTableRwid,stringBuilder.toString());

        // Only these tables are written out here; the related tables below are just queued in
        // sourceList.
        for (CoreTables tb:dataList){
            // 增加到创建的表列表
            menuResource.tableModelToFile(tb);

            checkdoubleMap.put(tb.getRWID(),tb.getRWID());
            List<CoreUserDept> userDeptDataList =  JSON.parseArray(JSON.toJSONString(tb.getRows()), CoreUserDept.class);
            for(CoreUserDept tempCoreUserDept:userDeptDataList){
                String roleid = tempCoreUserDept.getROLEID(); //角色
                String userid = tempCoreUserDept.getUSERID(); //用户
                String orgid = tempCoreUserDept.getORGID(); //机构
                String deptid = tempCoreUserDept.getDEPTID(); //部门
                // Blank ids are skipped so they never enter a filter.
                if(StringUtils.isNotBlank(roleid)) {
                    roleMap.put(roleid,roleid);
                }
                if(StringUtils.isNotBlank(userid)) {
                    userMap.put(userid,userid);
                }
                if(StringUtils.isNotBlank(orgid)) {
                    orgMap.put(orgid,orgid);
                }
                if(StringUtils.isNotBlank(deptid)) {
                    deptMap.put(deptid,deptid);
                }
            }
        }

        // Each call adds an entry only if its map is non-empty. The user and org id sets each feed
        // two tables.
        getUserData( sourceList, roleMap,"FFE5A83DD37344EA9203B475A419BD8A");//角色表及其从表

        getUserData( sourceList, userMap,"E7FD3FB175A044D99F783314687AD3E3");//用户表及其从表
        getUserData( sourceList, userMap,"AB775EA06A3B4D8BB57C04A386864AC0");//用户机构表

        getUserData( sourceList, orgMap,"DAFC9C82FF404EDDBF022997B27196C1");//机构表及其从表
        getUserData( sourceList, orgMap,"56260BD430DA468CA93DD1C2B002AA55");//机构在线用户

        getUserData( sourceList, deptMap,"6BD1A52D96894735BA2ABAE5BA3B0FA0");//部门表及其从表

        // Role detail rows are filtered by ROLEID rather than rwid, reusing the builder after
        // clearing it.
        if(roleMap.size()>0) {
            String roelmxTableid = "27C2B3B2EF18425F9352BC8F36C0A173" ;//角色表SYS_ROLE_MX
            stringBuilder.setLength(0);
            stringBuilder.append(" \tROLEID in (");
            for(String id:roleMap.keySet()){
                stringBuilder.append("'"+id+"',");
            }
            stringBuilder.deleteCharAt(stringBuilder.length()-1);
            stringBuilder.append(")");

            CoreTables coreTables = new CoreTables();
            coreTables.setRWID(roelmxTableid);
            coreTables.setDataFilterCnd(stringBuilder.toString());
            sourceList.add(coreTables);
        }
    }

    /**
     * Appends one CoreTables entry carrying tableid and an rwid in (...) filter built from the
     * map's keys. An empty map adds nothing.
     */
    private void getUserData( List<CoreTables> sourceList, Map<String,String> map,String tableid){
        if(map.size()>0){
            CoreTables coreTables = new CoreTables();
            coreTables.setRWID(tableid);
            StringBuilder stringBuilder = new StringBuilder(" rwid in ( ");
            for(String id:map.keySet()){
                stringBuilder.append("'"+id+"',");
            }
            stringBuilder.deleteCharAt(stringBuilder.length()-1);
            stringBuilder.append(")");
            coreTables.setDataFilterCnd(stringBuilder.toString());
            sourceList.add(coreTables);
        }
    }
}
