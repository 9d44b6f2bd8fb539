/*
 * Packs a set of menus into a temporary directory as JSON files of table data. It starts from the
 * menu ids held by the MenuResource and pulls in resource rows, permission and user tables, form
 * designs, the tables their SQL data sets and dao entries read, print reports and workflow
 * records. pack drives the steps in a fixed order: createResFile yields model ids for
 * createModelFile, whose tables are then exported as structure only, and workflow and report
 * tables follow. Two pieces of state are threaded through all of them. sourceList holds table
 * requests (id plus filter) that are loaded and written in one batch at the end, and
 * checkdoubleMap holds table ids already written or requested, so dependent tables are not listed
 * twice.
 */
package com.quavora.manager.service.version;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.google.common.base.Joiner;
import com.quavora.admin.entity.CoreRes;
import com.quavora.admin.entity.CoreResMx;
import com.quavora.admin.entity.CoreRightRes;
import com.quavora.manager.entity.CoreFileRes;
import com.quavora.manager.entity.CoreModelDesign;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.service.version.scanner.VersionPackResourceDependScanerBase;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.CoreUserDept;
import com.quavora.z1.core.util.ExceptionUtil;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.serialize.Serializer;
import com.quavora.z1.core.util.serialize.imp.FastJsonSerializeImp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.TablesNamesFinder;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.impl.persistence.entity.ModelEntity;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ProcessDefinition;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The three directory fields are assigned at the start of pack and read by the create and write
 * methods, so those methods depend on pack having set them first.
 */
class MenuPack {

    private MenuResource menuResource;
    /**
     * Per-resource working directory: the manager's packTempdir joined with the resource's
     * jsonKey.
     */
    private String menuTempDir;
    /**
     * Subdirectory of menuTempDir named by the tableModel resource type's value; most table files
     * are written here.
     */
    private String menuTempDatasDir;
    /**
     * Icon files copied by createFileresFile land here under their original relative paths.
     */
    private String iconsDir;
    //依赖扫描的
    List<VersionPackResourceDependScanerBase> scaners = new ArrayList<>();

    MenuPack(MenuResource menuResource){
        this.menuResource = menuResource;
    }

    /**
     * Builds the id lists in memory, writes some tables immediately, and defers the rest to one
     * batch load of sourceList at the end, so every create step must run before that final load.
     */
    public void pack() throws Exception {
        // The directory fields are set before the empty check, so they hold paths even when
        // nothing is packed.
        menuTempDir = FileUitls.getCanonicalPath(menuResource.manager.packTempdir + FileUitls.SEPARATOR+ menuResource.jsonKey);//菜单临时打包目录
        menuTempDatasDir = FileUitls.getCanonicalPath( menuTempDir + FileUitls.SEPARATOR+ VersionResourceType.tableModel.Value());
        iconsDir = FileUitls.getCanonicalPath(menuTempDir + FileUitls.SEPARATOR+ "icons");//图标文件目录
        // With no menu ids, no directory is created and nothing is written.
        if(menuResource.menuIds.size() == 0){
            return;
        }
        FileUitls.createDir(menuTempDir);
        // This is the same list object as menuResource.menuIds; createResFile appends to it, so
        // the resource's id list grows during packing.
        List<String> list = menuResource.menuIds;
        List<CoreTables> sourceList = new ArrayList<>();//存放资源的表ID集合
        List<String> reportList = new ArrayList<>();//存放报表的ID集合
        List<String> workflowList = new ArrayList<>();//存放工作流的ID集合
        // Used as a set of table RWIDs already written or queued; the key and the value are the
        // same id.
        Map<String, String> checkdoubleMap = new HashMap<>();
        // Order matters: createResFile returns the related ids that createModelFile reads, and it
        // fills checkdoubleMap before createModelFile checks it.
        List<String> modelList = createResFile(list, sourceList, checkdoubleMap);
        // createModelFile also fills reportList and workflowList, which are only consumed by the
        // two calls below.
        List<CoreTables> tableslist = createModelFile(modelList, sourceList, reportList,workflowList,checkdoubleMap);
        // Receives null when there were no model ids; createTableModelFile guards for that.
        createTableModelFile(tableslist,sourceList);
        //导出工作流相关表
        createWorkFlowFile(workflowList,menuTempDir,sourceList);
        //导出大屏表
        createReportFile(reportList,menuTempDir,sourceList);
        //根据表ID集合进行遍历导出表结构
        if(sourceList.size() >0){
            String filepath = menuTempDatasDir;
            // The load runs once for all deferred requests, including the user, role, report and
            // structure-only tables queued by earlier steps.
            List<CoreTables> dataList = menuResource.getCoreTablesService().getTableModelAndBigfieldFiles(sourceList, filepath);//生成查询后的文件
            for(CoreTables tb: dataList){
                // Each result file is named by the table's MX_BIANH plus the resource SUFFIX,
                // inside menuTempDatasDir.
                String path = FileUitls.getCanonicalPath(filepath+FileUitls.SEPARATOR+tb.getMX_BIANH()+menuResource.SUFFIX);
                writeFile(tb, path);
            }
        }
    }

    private void analysisDepends() {

    }

    /**
     * 大屏相关表的导出
     * @param modelList
     * @param sourcePath
     */
    private void createReportFile(List<String> modelList, String sourcePath, List<CoreTables> sourceList ) {
        // With no report ids nothing is queued, so the report table is skipped entirely.
        if(modelList.size() == 0){
            return;
        }
        //大屏表
        String reportTableId = "E6E12DF261D64EA6A71D52A9F4DE0365";
        // For ids ["r1","r2"] this gives " rwid in ( 'r1','r2' ) ".
        String filter = getIds(modelList, " rwid in ( ");
        CoreTables coreTables = new CoreTables();
        coreTables.setRWID(reportTableId);
        coreTables.setDataFilterCnd(filter);
        // Only queued here; the rows are loaded and written by pack's final batch.
        sourceList.add(coreTables);
    }

    /**
     * 工作流相关表的导出
     * @param list
     * @throws Exception
     */
    private void createWorkFlowFile(List<String> list, String sourcePath, List<CoreTables> sourceList) throws Exception {
        // A null or empty key list skips the workflow export.
        if (null == list || list.size() == 0) {
            return;
        }

        // The repository service is fetched from the application context on each call.
        RepositoryService service = Context.getInstance().getBean(RepositoryService.class);
        List<String> deployIdList = new ArrayList<>();
        List<String> modelList = new ArrayList<>();
        List<String> procmodelList = new ArrayList<>();
        List<String> editorList = new ArrayList<>();
        for(String key:list){
            // Deployments are sorted newest first, so get(0) below is the latest deployment for
            // the key.
            List<Deployment> deployments = service.createDeploymentQuery().processDefinitionKey(key).orderByDeploymenTime().desc().list();
            // The latest process definition of this key; a key with no deployment has none, and
            // adds nothing to the process definition, deployment, model or editor lists.
            ProcessDefinition pe = service.createProcessDefinitionQuery().processDefinitionKey(key).latestVersion().singleResult();
            if (deployments.size() > 0) {
                String deployid = deployments.get(0).getId();
                // The model is looked up by the latest deployment's id.
                Model model = service.createModelQuery().deploymentId(deployid).latestVersion().singleResult();
                modelList.add(model.getId());
                deployIdList.add(deployid);
                procmodelList.add(pe.getId());
                // The cast to ModelEntity exposes the two editor source ids, both of which are
                // collected for the byte table filter.
                editorList.add(((ModelEntity)model).getEditorSourceValueId());
                editorList.add(((ModelEntity)model).getEditorSourceExtraValueId());

            }
        }
        // Unlike the report export, these five requests are loaded and written here rather than
        // deferred to pack.
        List<CoreTables> tableList = new ArrayList<>();
        String proctableid = "353112B5890949C1B30A299A4BA299EC";
        CoreTables procdeftables = new CoreTables();
        procdeftables.setRWID(proctableid);
        // Filled from the ids of the latest process definitions; an empty list yields a filter
        // that matches no row.
        String filter = getIds(procmodelList, " ID_ in (");
        procdeftables.setDataFilterCnd(filter);
        tableList.add(procdeftables);


        String deploytableid = "B982C5703DE74EFB873A41A252D4E733";
        CoreTables deploytables = new CoreTables();
        deploytables.setRWID(deploytableid);
        String deployfilter = getIds(deployIdList, " ID_ in (");
        deploytables.setDataFilterCnd(deployfilter);
        tableList.add(deploytables);

        String modeltableid = "3AB2463CCCCA407AB2A30D622B7D8BE2";
        CoreTables modeltables = new CoreTables();
        modeltables.setRWID(modeltableid);
        String modelfilter = getIds(modelList, " ID_ in (");
        modeltables.setDataFilterCnd(modelfilter);
        tableList.add(modeltables);

        String bytetableid = "677985DAB7A24B3986485AEDDFFDCB5F";
        CoreTables byteltables = new CoreTables();
        byteltables.setRWID(bytetableid);
        // With no deployments both parts are "in (NULL )", so the combined filter still matches
        // nothing.
        String bytefilter = getIds(deployIdList, " DEPLOYMENT_ID_ in (");
        // Byte rows are matched by deployment id or by the model's editor source ids.
        bytefilter+= " or " +getIds(editorList, " ID_ in (");
        byteltables.setDataFilterCnd(bytefilter);
        tableList.add(byteltables);

        String wftableid = "675E6CC65D5E4F69A39CA1C799E416D1";
        CoreTables wfltables = new CoreTables();
        wfltables.setRWID(wftableid);
        // Filtered by the raw workflow keys, including keys that had no deployment.
        String wffilter = getIds(list, " MODEL_KEY in (");
        wfltables.setDataFilterCnd(wffilter);
        tableList.add(wfltables);
        // The files go to the same data directory as pack's batch.
        String filepath = menuTempDatasDir;
        List<CoreTables> dataList = menuResource.getCoreTablesService().getTableModelAndBigfieldFiles(tableList, filepath);//生成查询后的文件
        for(CoreTables tb: dataList){
            String path = FileUitls.getCanonicalPath(filepath+FileUitls.SEPARATOR+ tb.getMX_BIANH()+menuResource.SUFFIX);
            writeFile(tb, path);
        }

    }

    /**
     * 去与处理的结构表进行比对，未涉及到的结构表：通过查询条件为1=2进行处理，避免窗口出现过大
     * @param tableslist
     * @param sourceList
     */
    private void createTableModelFile(List<CoreTables> tableslist,List<CoreTables> sourceList){
        //拼接rwid
        StringBuilder rwids = new StringBuilder();
        // All RWIDs are concatenated with no separator, so membership below is a substring search
        // over that string.
        for(CoreTables coreTables:sourceList){
            rwids.append(coreTables.getRWID());
        }
        // " 1=2 " selects no rows, so these tables export only their structure.
        String commentFilter = " 1=2 ";
        // tableslist is null when createModelFile had no model ids.
        if(null != tableslist){
            for(CoreTables coreTables:tableslist){
                // The filter is set on every entry, including those skipped because sourceList
                // already names them.
                coreTables.setDataFilterCnd(commentFilter);
                String rwid = coreTables.getRWID();
                // Tables already requested by an earlier step keep that request and are not added
                // again.
                if (rwids.indexOf(rwid) == -1) {
                    sourceList.add(coreTables);
                }
            }
        }
    }

    private List<CoreTables> createModelFile(List<String> modelList, List<CoreTables> sourceList,List<String> reportList,List<String> workflowList,Map<String, String> checkdoubleMap) throws Exception {
        // Returning null here, not an empty list, is why createTableModelFile checks for null.
        if (modelList.size() == 0) {
            return null;
        }
        // Replaces the incoming resource ids with their related ids; resources with a blank
        // related id drop out.
        List<CoreRes> resList = menuResource.getCoreResService().findByIds(modelList);
        // The caller's list is cleared and refilled in place.
        modelList.clear();
        for (CoreRes temp : resList) {
            String modelid = temp.getRELE_RES_ID();
            if(StringUtils.isNotBlank(modelid)){
                modelList.add(modelid);
            }
        }
        Joiner joiner = Joiner.on("','").skipNulls();
        // For ["a","b"] the joiner gives "a','b", and the quotes added next make "'a','b'".
        String rwids = joiner.join(modelList.stream().map(this::escapeSql).collect(Collectors.toList()));
        rwids = "'" + rwids + "'";
        // A fresh visited set per call means each page id is expanded at most once within this
        // export.
        List<String> totalRwids = getTotalRwids(rwids, new HashSet<>());
        // Parent chains of sibling designs overlap, so duplicates are removed before the ids are
        // used.
        totalRwids = totalRwids.stream().distinct().collect(Collectors.toList());
        rwids = joiner.join(totalRwids.stream().map(this::escapeSql).collect(Collectors.toList()));
        rwids = "'" + rwids + "'";
        // The same ids as a " rwid in ( ... ) " filter for the form structure table.
        String filter = getIds(totalRwids, " rwid in ( ");
        //表单结构表
        String modelRwid = "AF896A18316845CDB81009CE3FC31013";
        CoreTables coreTables = new CoreTables();
        coreTables.setRWID(modelRwid);
        // The form structure rows are loaded and written at once, and each written table is marked
        // in checkdoubleMap.
        List<CoreTables> modelTables = getTableData(modelRwid,filter,menuTempDatasDir);

        for (CoreTables temp : modelTables) {
            String path = FileUitls.getCanonicalPath(menuTempDatasDir + File.separator + temp.getMX_BIANH() + menuResource.SUFFIX);
                writeFile(temp, path);
                checkdoubleMap.put(temp.getRWID(), temp.getRWID());
            }


        //获取数据结构
        List<CoreModelDesign> dataList = menuResource.getCoreModelDesignMapper().selectByIds(rwids);
        List<CoreTables> returndList = new ArrayList<>();
        for (CoreModelDesign model : dataList) {
            // A design with no value has nothing to parse and is skipped.
            if(StringUtils.isBlank(model.getMODELD_VALUE())){
                continue;
            }
            try {
                JSONObject jsonObject = JSONObject.parseObject(model.getMODELD_VALUE());
                // Selects the items whose xtype is SqlDataSetBase; a null result means the design
                // has none.
                JSONArray sqlArray = (JSONArray) JSONPath.eval(jsonObject, "$.items[xtype='SqlDataSetBase']");
                if (sqlArray != null) {
                    getTablesByList(model, sqlArray,returndList, sourceList,checkdoubleMap);
                }
                //针对打印，获取打印涉及的报表ID
                sqlArray = (JSONArray) JSONPath.eval(jsonObject, "$.items[xtype='Print']");
                if(sqlArray != null){
                    getReportsByList(model,sqlArray,reportList);
                }
                //工作流的导出
                sqlArray = (JSONArray) JSONPath.eval(jsonObject, "$.items[xtype='WorkFlow']");
                if(sqlArray != null){
                    getWorkFlowByList(model,sqlArray,workflowList);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("解析表单["+model.getOBJNAME()+"]出错，请检查表单设计的准确性！:"+ ExceptionUtil.getStackMsg(e));
            }
        }
        return returndList;
    }

    /**
     * 获取当前rwids为根的rwid的所有集合rwid
     * @param rwids
     * @return
     */
    private List<String> getTotalRwids(String rwids, Set<String> visitedPageids) {
        // Returns ids that may repeat; the caller removes duplicates.
        List<String> returnList = new ArrayList<>();
        List<CoreModelDesign> dataList = menuResource.getCoreModelDesignMapper().selectByIds(rwids);
        for (CoreModelDesign coreModelDesign : dataList) {
            String parents = coreModelDesign.getSYS_PARENTS();
            // SYS_PARENTS is split on "_", so a value such as "p1_p2_p3" adds p1, p2 and p3.
            String[] parentsList = parents.split("_");
            returnList.addAll(Arrays.asList(parentsList));
            //针对modelValue，内部可能有某些关联关系，也需要进行递归处理
            String modelvalue = coreModelDesign.getMODELD_VALUE();
            if(StringUtils.isNotBlank(modelvalue)){
                JSONObject jsonObject = JSONObject.parseObject(modelvalue);
                // Only the top-level items array is scanned for page links.
                JSONArray sqlArray = jsonObject.getJSONArray("items");
                if(sqlArray != null){
                    for (Object temp : sqlArray) {
                        String pageid = ((JSONObject) temp).getString("pageModelId");
                        if(StringUtils.isNotBlank(pageid) && visitedPageids.add(pageid)){
                            // Recurses into linked pages and confirm pages. Each page id is
                            // expanded once, so a cycle of page references ends.
                            returnList.addAll(getTotalRwids("'"+escapeSql(pageid)+"'", visitedPageids));
                        }
                        // Confirm pages share the visited set with linked pages, so an id reached
                        // both ways is expanded only once.
                        String confirmPageid = ((JSONObject) temp).getString("confirmPageModelId");
                        if(StringUtils.isNotBlank(confirmPageid) && visitedPageids.add(confirmPageid)){
                            returnList.addAll(getTotalRwids("'"+escapeSql(confirmPageid)+"'", visitedPageids));
                        }
                    }
                }
            }
        }
        return returnList;
    }


    /**
     * Adds each non-blank workFlowKey once; the model argument is not read.
     */
    private void getWorkFlowByList(CoreModelDesign model, JSONArray sqlArray, List<String> workflowList) {
        for (Object temp : sqlArray) {
            String workflowKey = ((JSONObject) temp).getString("workFlowKey");
            if(StringUtils.isNotBlank(workflowKey) && !workflowList.contains(workflowKey)){
                workflowList.add(workflowKey);
            }
        }
    }

    /**
     * Adds each non-blank reportId once, keeping first-seen order.
     */
    private void getReportsByList(CoreModelDesign model, JSONArray sqlArray, List<String> reportList) {
        for (Object temp : sqlArray) {
            String reportId = ((JSONObject) temp).getString("reportId");
            if(StringUtils.isNotBlank(reportId) && !reportList.contains(reportId)){
                reportList.add(reportId);
            }
        }
    }

    /**
     * 根据sql语句及dao配置，提取关联表，方便后续导出
     * @param model
     * @param sqlArray
     * @param returndList 返回表对象
     * @param sourceList 原始排除的表对象
     * @param checkdoubleMap
     */
    private void getTablesByList(CoreModelDesign model, JSONArray sqlArray, List<CoreTables> returndList, List<CoreTables> sourceList,Map<String, String> checkdoubleMap) throws Exception {
        //需要把sourceList的转化为map
        for(CoreTables temps:sourceList){
            checkdoubleMap.put(temps.getRWID(), temps.getRWID());
        }
        for (Object temp : sqlArray) {
            String sql = ((JSONObject) temp).getString("sql");
            if (StringUtils.isNotBlank(sql)) {
            // Braces are turned into parentheses before parsing, so "{x}" reaches the parser as
            // "(x)".
            sql = sql.replace("{", "(");
            sql = sql.replace("}", ")");
            Statement statement = null;
            try {
                 // A parse failure is rethrown naming the data set so the design can be corrected
                 // before packing again.
                 statement = CCJSqlParserUtil.parse(sql);
            } catch (Exception e) {
                //组装错误异常，准备提示
                throw new Exception("数据源" + ((JSONObject) temp).getString("name") + "的sql语句有误,修复完再打包:"+ExceptionUtil.getStackMsg(e));
            }
            // The cast requires the data set SQL to be a SELECT statement.
            Select selectStatement = (Select) statement;
            TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
            // Collects every table name the statement reads, including joined and subquery tables.
            List<String> tableList = tablesNamesFinder.getTableList(selectStatement);
            // Names with no CoreTables entry yield no row here and are left out of the export.
            List<CoreTables> tablesList = menuResource.getCoreTablesService().findListByTableNames(tableList);
            //根据实际情况，需要解析关联表
            for (CoreTables coreTables : tablesList) {
                String rwid = coreTables.getRWID();
                // A table is added once across all data sets and designs, since the map is shared.
                if (!checkdoubleMap.containsKey(rwid)) {
                    returndList.add(coreTables);
                    checkdoubleMap.put(rwid, rwid);
                }
                //获取当前表的父级
                String parents = coreTables.getSYS_PARENTS();
                String[] parentsList = parents.split("_");
                for (String parentid : parentsList) {
                    if (!checkdoubleMap.containsKey(parentid)) {
                        returndList.add(menuResource.getCoreTablesService().getEntity(parentid));
                        checkdoubleMap.put(parentid, parentid);
                    }
                }
            }
            }
            // dao entries are read for every data set, whether or not it has SQL.
            List<Object> daoList = ((JSONObject) temp).getJSONArray("dao");
            if(null != daoList && daoList.size() > 0){
                for( Object o:daoList){
                    String tableid = ((JSONObject) o).getString("tableId");
                    // Here parents are resolved only when the dao table itself is new.
                    if (!checkdoubleMap.containsKey(tableid)) {
                        CoreTables coreTables = menuResource.getCoreTablesService().getEntity(tableid);
                        returndList.add(coreTables);
                        checkdoubleMap.put(tableid, tableid);
                        //获取当前表的父级
                        String parents = coreTables.getSYS_PARENTS();
                        String[] parentsList = parents.split("_");
                        for (String parentid : parentsList) {
                            if (!checkdoubleMap.containsKey(parentid)) {
                                returndList.add(menuResource.getCoreTablesService().getEntity(parentid));
                                checkdoubleMap.put(parentid, parentid);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Doubles single quotes for SQL literals, so O'Brien becomes O''Brien.
     */
    private String escapeSql(String value){
        return StringUtils.replace(value, "'", "''");
    }

    /**
     * For ["a","b'c"] with " ID_ in (" the result is " ID_ in ('a','b''c' ) ".
     */
    private String getIds(List<String> modelList,String start){
        StringBuilder stringBuilder = new StringBuilder(start);
        for (String id : modelList) {
            stringBuilder.append("'" + escapeSql(id) + "',");
        }
        // An empty list gives "in (NULL )", which matches no row.
        if (modelList.size() == 0) {
            stringBuilder.append("NULL,");
        }
        // Drops the trailing comma after the last quoted id.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        stringBuilder.append(" ) ");
        return stringBuilder.toString();
    }


    /**
     * 生成菜单文件
     * @param list
     * @return
     */
    private List<String> createResFile(List<String> list, List<CoreTables> sourceList, Map<String, String> checkdoubleMap) throws Exception {
        // Collects the related resource ids, which become the model ids for createModelFile.
        List<String> returnList = new ArrayList<>();
        List<String> filesresList = new ArrayList<>();
        //菜单资源
        String resmxRwid = "B5F7E3E133B445F9A4EE8BC4FAE4B99C";
        CoreTables coreTables = new CoreTables();
        coreTables.setRWID(resmxRwid);
        // Menu detail rows are limited to the current user's organisation as well as the menu ids.
        String resmxfilter = getIds(list, " RES_ID in ( ");
        resmxfilter +=" AND ORGID = '"+escapeSql(Context.getInstance().securityService.getCurrentUser().getCurrentOrgId())+"'";
        List<CoreTables> dataresmxList = getTableData(resmxRwid,resmxfilter,menuTempDatasDir);
        StringBuilder releResId = new StringBuilder();
        for(CoreTables tb: dataresmxList){
            // Rows are converted to CoreResMx by a JSON round trip.
            List<CoreResMx> resmxDataList = JSON.parseArray(JSON.toJSONString(tb.getRows()), CoreResMx.class);
            for (CoreResMx coreResMx : resmxDataList) {
                // Each related id is kept twice: with a leading comma in releResId for the
                // resource filter, and in list for the permission and resource lookups.
                releResId.append(",'"+ escapeSql(coreResMx.getRELE_RES_ID())+"'");
                list.add(coreResMx.getRELE_RES_ID());
            }
        }
        List<String> menuidList = new ArrayList<>();
        //菜单相关表
        List<CoreRes> resDataList = menuResource.getCoreResService().findByIds(list);
        for (CoreRes tempCoreRes : resDataList) {
            // The related id is added even when blank; only non-blank ones go into returnList.
            list.add(tempCoreRes.getRELE_RES_ID());

            String releresid = tempCoreRes.getRELE_RES_ID();
            if(StringUtils.isNotBlank(releresid)){
                returnList.add(releresid);
            }
            String icon = tempCoreRes.getICON_SMALL();
            if(StringUtils.isNotBlank(icon)){
                filesresList.add(icon);
            }
            // Resources with this RES_TYPE have their RWID kept so that every resource found by
            // findByParents for it is exported too.
            if("D0F4A751E3654AB3A714B8A0309D0BCB".equals(tempCoreRes.getRES_TYPE())){
                menuidList.add(tempCoreRes.getRWID());
            }
        }
        // The parent chains of each related resource are added, so their ancestors are exported
        // with them.
        for(String functid:returnList){
            CoreRes coreRes = menuResource.getCoreResService().getEntity(functid);
            if(null != coreRes){
                String parents = coreRes.getSYS_PARENTS();
                String[] parentsList = parents.split("_");
                list.addAll(Arrays.asList(parentsList));
            }
        }

        for(String id:menuidList){
            List<String> menuAllList = menuResource.getCoreResService().findByParents(id);
            list.addAll(menuAllList);
        }
        // The detail files are written only now, after the id list is complete, and their tables
        // are marked as done.
        for(CoreTables tb: dataresmxList){
            checkdoubleMap.put(tb.getRWID(),tb.getRWID());
            String path = FileUitls.getCanonicalPath(menuTempDatasDir + FileUitls.SEPARATOR+ tb.getMX_BIANH() + menuResource.SUFFIX);
            writeFile(tb, path);
        }
        // The icon export runs only when some resource has a small icon.
        if(filesresList.size() >0){
            createFileresFile(filesresList, checkdoubleMap);
        }
        // Permissions are gathered for the full expanded list, parents and subtree members
        // included.
        createAuthFile(list, sourceList,checkdoubleMap);
        //资源表
        String resTableRwid = "E51669911BD34BC79D110E3DB6F8FE6E";
        String filter = getIds(list, "(");
        // For list ["m1"] and releResId ",'x'", getIds gives "('m1' ) "; cutting at the last ")"
        // and appending gives " (rwid in ('m1' ,'x'))".
        filter = " (rwid in " + filter.substring(0, filter.lastIndexOf(")")) + releResId.toString()+ "))";
        List<CoreTables> dataList = getTableData(resTableRwid,filter,menuTempDatasDir);
        for(CoreTables tb: dataList){
            checkdoubleMap.put(tb.getRWID(),tb.getRWID());
             String path = FileUitls.getCanonicalPath(menuTempDatasDir + FileUitls.SEPARATOR+ tb.getMX_BIANH() + menuResource.SUFFIX);
            writeFile(tb, path);
        }
        return returnList;
    }

    /**
     * Dates are written in the 24-hour form "yyyy-MM-dd HH:mm:ss".
     */
    private static final Serializer serializer = new FastJsonSerializeImp("yyyy-MM-dd HH:mm:ss");

    private void writeFile(CoreTables tb, String path) throws IOException {
        // A progress message is sent before each file is written.
        menuResource.manager.sendPackMessage("打包"+menuResource.jsonKey+"文件:"+path);
        File file = FileUitls.createFile(path);
        // The table object, including any rows it carries, is serialized to JSON and written as
        // UTF-8.
        FileUtils.write(file,(String) serializer.serialize(tb),"UTF-8");
    }

    private void createFileresFile(List<String> filesresList, Map<String, String> checkdoubleMap) throws Exception {
        // The icon values are used directly as RWIDs of the file resource table.
        String fileresTableRwid = "D4AB77C149154C97A5168009DC55210D";
        String filter = getIds(filesresList, " rwid in (");
        String path = menuTempDatasDir;
        List<CoreTables> dataList = getTableData(fileresTableRwid,filter,path);
        for(CoreTables tb: dataList){
            writeFile(tb, FileUitls.getCanonicalPath(path+FileUitls.SEPARATOR+tb.getMX_BIANH()+menuResource.SUFFIX));
            checkdoubleMap.put(tb.getRWID(),tb.getRWID());
            List<CoreFileRes> fileResDataList = JSON.parseArray(JSON.toJSONString(tb.getRows()), CoreFileRes.class);
            for (CoreFileRes tempCoreFileRes : fileResDataList) {
                String fileResPath = tempCoreFileRes.getWJZY_ZIYLJ();
                if(StringUtils.isNotBlank(fileResPath)){
                    // A path is tried under the class path first and then under the upload path; a
                    // file found in neither place is skipped.
                    File file = new File(FileUitls.getClassPath()+fileResPath);
                    if(!file.exists()){
                        file = new File(FileUitls.getUploadPath()+fileResPath);
                    }
                    if(file.exists()){
                        File destFile = new File(iconsDir+FileUitls.SEPARATOR+fileResPath);
                        //拷贝到图标目录，保留原有层级
                        FileUitls.copy(file, destFile);
                    }
                }
            }
        }
    }

    /**
     * 获取权限对应关系表
     * @param resList
     * @param sourceList
     * @param checkdoubleMap
     * @throws Exception
     */
    private void createAuthFile(List<String> resList, List<CoreTables> sourceList,Map<String,String> checkdoubleMap) throws Exception {
        // Permission rows are selected by resource id; their ROLE_DEP_ID values drive the user
        // export.
        String authTableRwid = "54C9CE5B05D54F74AA992377D6823D69";
        String filter = getIds(resList, " res_id in ( ");
        // menuTempDir is passed as the load path, while the file itself is written under
        // menuTempDatasDir.
        List<CoreTables> dataList = getTableData(authTableRwid,filter,menuTempDir);
        // Used as a set of role or department ids taken from the permission rows.
        Map<String,String> map = new HashMap<>(16);
        for(CoreTables tb: dataList){
            String temppath = FileUitls.getCanonicalPath(menuTempDatasDir+File.separator+tb.getMX_BIANH()+menuResource.SUFFIX);
            writeFile(tb, temppath);
            checkdoubleMap.put(tb.getRWID(),tb.getRWID());
            List<CoreRightRes> authDataList = JSON.parseArray(JSON.toJSONString(tb.getRows()), CoreRightRes.class);
            for (CoreRightRes tempCoreRightRes : authDataList) {
                String userdeptid = tempCoreRightRes.getROLE_DEP_ID();
                if(!map.containsKey(userdeptid)){
                    map.put(userdeptid,userdeptid);
                }
            }
        }
        // Without permission rows no user, role, organisation or department tables are queued.
        if(map.size()>0){
            createUserFile(map, sourceList,checkdoubleMap);
        }
    }

    /**
     * 用户相关人员信息导出
     * @param map
     * @param sourceList
     * @param checkdoubleMap
     * @throws Exception
     */
    private void createUserFile(Map<String, String> map, List<CoreTables> sourceList,Map<String,String> checkdoubleMap) throws Exception {
        // The caller passes a non-empty map, so the builder always holds at least one quoted id
        // before the trailing comma is removed.
        String userdeptTableRwid = "20D9C352AA484FC9954F53C39B2AEDBE";
        StringBuilder stringBuilder = new StringBuilder(" rwid in ( ");
        for(String id:map.keySet()){
            stringBuilder.append("'"+escapeSql(id)+"',");
        }
        stringBuilder.deleteCharAt(stringBuilder.length()-1);
        stringBuilder.append(")");
        // These four maps act as sets of the ids found in the user-department rows; blank values
        // are not kept.
        Map<String,String> roleMap  = new HashMap<>(16);
        Map<String,String> userMap  = new HashMap<>(16);
        Map<String,String> orgMap  = new HashMap<>(16);
        Map<String,String> deptMap  = new HashMap<>(16);
        List<CoreTables> dataList =  getTableData(userdeptTableRwid,stringBuilder.toString(),menuTempDir);
        for(CoreTables tb: dataList){
            String path = FileUitls.getCanonicalPath(menuTempDatasDir+FileUitls.SEPARATOR+tb.getMX_BIANH()+menuResource.SUFFIX);
            writeFile(tb, path);
            checkdoubleMap.put(tb.getRWID(),tb.getRWID());
            List<CoreUserDept> userDeptDataList = JSON.parseArray(JSON.toJSONString(tb.getRows()), CoreUserDept.class);
            for (CoreUserDept tempCoreUserDept : userDeptDataList) {
                String roleid = tempCoreUserDept.getROLEID();
                String userid = tempCoreUserDept.getUSERID();
                String orgid = tempCoreUserDept.getORGID();
                String deptid = tempCoreUserDept.getDEPTID();
                if(StringUtils.isNotBlank(roleid)){
                    roleMap.put(roleid,roleid);
                }
                if(StringUtils.isNotBlank(userid)){
                    userMap.put(userid,userid);
                }
                if(StringUtils.isNotBlank(orgid)){
                    orgMap.put(orgid,orgid);
                }
                if(StringUtils.isNotBlank(deptid)){
                    deptMap.put(deptid,deptid);
                }
            }

        }
        // Each call queues one table filtered by the ids in its map; user ids and organisation ids
        // each feed two tables.
        getUserData(sourceList,roleMap,"FFE5A83DD37344EA9203B475A419BD8A");
        //用户及用户mx
        getUserData(sourceList,userMap,"E7FD3FB175A044D99F783314687AD3E3");
        getUserData(sourceList,userMap,"AB775EA06A3B4D8BB57C04A386864AC0");
        //单位
        getUserData(sourceList,orgMap,"DAFC9C82FF404EDDBF022997B27196C1");
        getUserData(sourceList,orgMap,"56260BD430DA468CA93DD1C2B002AA55");
        //部门
        getUserData(sourceList,deptMap,"6BD1A52D96894735BA2ABAE5BA3B0FA0");
        // Role details are filtered by ROLEID instead of rwid, so they need their own condition.
        if(roleMap.size() >0){
            //角色明细单独导出
            String roelmxTableid = "27C2B3B2EF18425F9352BC8F36C0A173";
            // The builder is cleared and reused for this filter.
            stringBuilder.setLength(0);
            stringBuilder.append(" \tROLEID in (");
            for(String id:roleMap.keySet()){
                stringBuilder.append("'"+escapeSql(id)+"',");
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
     * An empty map queues nothing, so no empty "in ()" filter is built.
     */
    private void getUserData(List<CoreTables> sourceList,Map<String,String> map,String tableid){
        if(map.size() >0){
            CoreTables coreTables = new CoreTables();
            coreTables.setRWID(tableid);
            StringBuilder stringBuilder = new StringBuilder(" rwid in ( ");
            for(String id:map.keySet()){
                stringBuilder.append("'"+escapeSql(id)+"',");
            }
            stringBuilder.deleteCharAt(stringBuilder.length()-1);
            stringBuilder.append(")");
            coreTables.setDataFilterCnd(stringBuilder.toString());
            sourceList.add(coreTables);
        }
    }

    /**
     * Runs a single-table query on any table with the given filter and returns the loaded
     * tables for the caller to write.
     */
    private List<CoreTables> getTableData(String tableRwid,String datafilter,String sourcePath) throws Exception {
        // Wraps a single request so it can go through the same batch loader that pack uses.
        CoreTables coreTables = new CoreTables();
        coreTables.setRWID(tableRwid);
        coreTables.setDataFilterCnd(datafilter);
        List<CoreTables> sourceList = new ArrayList<>();
        sourceList.add(coreTables);
        return menuResource.getCoreTablesService().getTableModelAndBigfieldFiles(sourceList, sourcePath);//生成查询后的文件
    }
}
