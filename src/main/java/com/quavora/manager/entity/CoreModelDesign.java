/*
 * Holds one stored model-design record and turns one of its data sources into a finished query.
 * getJsonObject parses the model JSON in MODELD_VALUE once. getSql finds the data source's SQL by
 * id and binds it with the shared SqlExecutor bean. The workflow, data-right, quick/advanced-query
 * and sort helpers then collect extra conditions, query items and sort fields, and the SQL is
 * wrapped as a subquery and handed with them to SqlUtils.buildSelect. The helpers share the
 * caller's params map and may write keys into it that later steps read.
 */
package com.quavora.manager.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quavora.manager.service.impl.SqlUtils;
import com.quavora.z1.core.base.BaseEntity;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.CoreRole;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.service.CoreRoleService;
import com.quavora.z1.core.util.SqlExecutor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;

import org.apache.commons.lang3.StringUtils;

public class CoreModelDesign extends BaseEntity {
    private static final long serialVersionUID = 1L;

    public String getSYS_PARENTID() {
        return SYS_PARENTID;
    }

    /**
     * Unlike most setters here, this one stores the value without trimming.
     */
    public void setSYS_PARENTID(String sYS_PARENTID) {
        SYS_PARENTID = sYS_PARENTID;
    }

    public String getSYS_PARENTS() {
        return SYS_PARENTS;
    }

    public void setSYS_PARENTS(String sYS_PARENTS) {
        SYS_PARENTS = sYS_PARENTS;
    }

    public Short getSYS_ISLEAF() {
        return SYS_ISLEAF;
    }

    public void setSYS_ISLEAF(Short sYS_ISLEAF) {
        SYS_ISLEAF = sYS_ISLEAF;
    }

    private String RWID;

    /**
     * 模型定义ID
     */
    private String MODELD_DFID;

    /**
     * 目录代码
     */
    private String OBJCODE;

    /**
     * 目录名称
     */
    private String OBJNAME;

    /**
     * 创建人
     */
    private String SYS_CREATOR;

    /**
     * 创建时间
     */
    private Date SYS_CREATETIME;

    /**
     * 最后修改者
     */
    private String SYS_MODIFYBY;

    /**
     * 最后修改时间
     */
    private Date SYS_MODIFYTIME;

    /**
     * 排序
     */
    private BigDecimal SYS_SORT;

    /**
     * 父节点ID
     */
    private String SYS_PID;

    /**
     * 审批标志
     */
    private Short SYS_AUDFLAG;

    /**
     * 状态
     */
    private Short SYS_STATUS;

    /**
     * 模型内容
     */
    private String MODELD_VALUE;
    /**
     * 目录ＩＤ
     */
    private String SYS_PARENTID;
    /**
     * 父节点ｉｄ
     */
    private String SYS_PARENTS;
    /**
     * 是否是叶子节点
     */
    private Short SYS_ISLEAF;
    /**
     * 锁定用户
     */
    private String SUODYH;
    /**
     * 提交事由
     */
    private String COMMIT_DESC;

    public String getRWID() {
        return RWID;
    }

    public void setRWID(String RWID) {
        // Strings are trimmed on the way in and null stays null, so "  A1 " is stored as "A1". The
        // other string setters below follow the same rule unless noted.
        this.RWID = RWID == null ? null : RWID.trim();
    }

    public String getMODELD_DFID() {
        return MODELD_DFID;
    }

    public void setMODELD_DFID(String MODELD_DFID) {
        this.MODELD_DFID = MODELD_DFID == null ? null : MODELD_DFID.trim();
    }

    public String getOBJCODE() {
        return OBJCODE;
    }

    public void setOBJCODE(String OBJCODE) {
        this.OBJCODE = OBJCODE == null ? null : OBJCODE.trim();
    }

    public String getOBJNAME() {
        return OBJNAME;
    }

    public void setOBJNAME(String OBJNAME) {
        this.OBJNAME = OBJNAME == null ? null : OBJNAME.trim();
    }

    public String getSYS_CREATOR() {
        return SYS_CREATOR;
    }

    public void setSYS_CREATOR(String SYS_CREATOR) {
        this.SYS_CREATOR = SYS_CREATOR == null ? null : SYS_CREATOR.trim();
    }

    public Date getSYS_CREATETIME() {
        return SYS_CREATETIME;
    }

    public void setSYS_CREATETIME(Date SYS_CREATETIME) {
        this.SYS_CREATETIME = SYS_CREATETIME;
    }

    public String getSYS_MODIFYBY() {
        return SYS_MODIFYBY;
    }

    public void setSYS_MODIFYBY(String SYS_MODIFYBY) {
        this.SYS_MODIFYBY = SYS_MODIFYBY == null ? null : SYS_MODIFYBY.trim();
    }

    public Date getSYS_MODIFYTIME() {
        return SYS_MODIFYTIME;
    }

    public void setSYS_MODIFYTIME(Date SYS_MODIFYTIME) {
        this.SYS_MODIFYTIME = SYS_MODIFYTIME;
    }

    public BigDecimal getSYS_SORT() {
        return SYS_SORT;
    }

    public void setSYS_SORT(BigDecimal SYS_SORT) {
        this.SYS_SORT = SYS_SORT;
    }

    public String getSYS_PID() {
        return SYS_PID;
    }

    public void setSYS_PID(String SYS_PID) {
        this.SYS_PID = SYS_PID == null ? null : SYS_PID.trim();
    }

    public Short getSYS_AUDFLAG() {
        return SYS_AUDFLAG;
    }

    public void setSYS_AUDFLAG(Short SYS_AUDFLAG) {
        this.SYS_AUDFLAG = SYS_AUDFLAG;
    }

    public Short getSYS_STATUS() {
        return SYS_STATUS;
    }

    public void setSYS_STATUS(Short SYS_STATUS) {
        this.SYS_STATUS = SYS_STATUS;
    }

    public String getMODELD_VALUE() {
        return MODELD_VALUE;
    }

    public void setMODELD_VALUE(String MODELD_VALUE) {
        this.MODELD_VALUE = MODELD_VALUE == null ? null : MODELD_VALUE.trim();
    }

    public String getMAINTABLENAME_ZLFW() {
        // Resets the inherited table-name field to the fixed table name on every read, so any
        // value assigned elsewhere is overwritten before it is returned.
        MAINTABLENAME_ZLFW = "CORE_MODEL_DESIGN";
        return MAINTABLENAME_ZLFW;
    }

    public void setMAINTABLENAME_ZLFW() {
        MAINTABLENAME_ZLFW = "CORE_MODEL_DESIGN";
    }

    public String getCOMMIT_DESC() {
        return COMMIT_DESC;
    }

    /**
     * Stored as given, without trimming, as are SUODYH and the SYS_PARENT fields.
     */
    public void setCOMMIT_DESC(String cOMMIT_DESC) {
        COMMIT_DESC = cOMMIT_DESC;
    }

    public String getSUODYH() {
        return SUODYH;
    }

    public void setSUODYH(String sUODYH) {
        SUODYH = sUODYH;
    }

    /**
     * 模型json
     */
    private transient
    JSONObject jsonObject;

    /**
     * Parses MODELD_VALUE on the first call, keeps the result and adds modelName and modelCode
     * from OBJNAME and OBJCODE. It returns null while MODELD_VALUE is blank, and a later change to
     * MODELD_VALUE is not re-parsed once the object exists. The field is transient, so a
     * deserialized copy parses again on first use.
     */
    public JSONObject getJsonObject() {
        if(jsonObject == null && StringUtils.isNotBlank(this.getMODELD_VALUE())){
            jsonObject = JSON.parseObject(this.getMODELD_VALUE());
            jsonObject.put("modelName", this.getOBJNAME());
            jsonObject.put("modelCode", this.getOBJCODE());
        }
        return jsonObject;
    }

    public String getSql(String dsId, Map<String, Object> params) throws Exception {
        JSONObject jsonObject = this.getJsonObject();
        // Takes the first item whose id equals dsId and reads its sql. A missing item or an empty
        // sql ends in the exception below.
        String sql = (String) JSONPath.eval(jsonObject, "$.items[id='" + dsId + "'][0].sql");
        if(StringUtils.isBlank(sql)) {
            throw new Exception("请求确认数据源[" + dsId + "]是否设置SQL");
        }
        SqlExecutor sqlExecutor = (SqlExecutor) Context.getInstance().getBean("sqlExecutor");

        // Binds params into the raw SQL first. Keys the helpers below add to params later are not
        // yet present at this point.
        sql = sqlExecutor.getBoundSql(sql, params);
        List<Expression> andExprs = Lists.newArrayList();
        List<AdvQueryItem> advParams = Lists.newArrayList();
        List<AdvQueryItem> quickQueryParams = Lists.newArrayList();
        Map<String,String> sortFields = Maps.newLinkedHashMap();

        //处理工作流组件
        processWrokFlow(jsonObject, dsId, params, andExprs);

        //数据权限
        processDataRight(jsonObject,dsId,params,andExprs);

        //快速和高级查询
        prcessQuickAndAdvQuery(params,advParams,quickQueryParams);
        processSort(params,sortFields);

        // A trailing semicolon cannot stay inside the subquery, so "select a from t;" becomes
        // "SELECT * FROM (select a from t) A WHERE 1=1", and the always-true 1=1 opens the WHERE
        // clause.
        sql = StringUtils.stripEnd(sql.trim(), ";");
        sql = String.format("SELECT * FROM (%s) A WHERE 1=1", sql.trim());
        // Passes the wrapped SQL, params after the helpers' additions, the advanced and quick
        // query items, the ordered sort fields and the collected conditions to
        // SqlUtils.buildSelect.
        sql = SqlUtils.buildSelect(sql, params, advParams, null, quickQueryParams, sortFields, andExprs);

        return sql;
    }
    /**
     * Per-instance memo of each data source's server-cache flag, keyed by data source id and
     * filled on first lookup.
     */
    private Map<String, Boolean> dataSourceCache = Maps.newHashMap();

    /**
     * Reads the jsonObject field directly rather than through getJsonObject, so the model must
     * already be parsed. Boolean flags are used as they are, and strings go through
     * Boolean.parseBoolean, so "TRUE" counts as true and any other text as false. Example: a true
     * flag with sql "select * from t where id = #{id}" still returns false because of the template
     * marker.
     */
    public Boolean isDataSourceCache(String sql, String dsId) {
        if (!dataSourceCache.containsKey(dsId)) {
            //是否服务器缓存
            Object isServerCached = JSONPath.eval(this.jsonObject, "$.items[id='" + dsId + "'][0].isServerCached");
            Boolean cached = false;
            if (isServerCached instanceof Boolean) {
                cached = (Boolean) isServerCached;
            } else if (isServerCached instanceof String)
                cached = Boolean.parseBoolean((String) isServerCached);
            dataSourceCache.put(dsId, cached);
        }
        // 如果有模板表达式当作动态sql不进行缓存
        return dataSourceCache.get(dsId) && !sql.contains("#{");
    }

    /**
     * 工作流组件处理
     *
     * @param params
     * @param andExprs
     * @throws Exception
     */
    private void processWrokFlow(JSONObject jsonObject, String dsId, Map<String, Object> params, List<Expression> andExprs) throws Exception {
        // Takes the first WorkFlow item bound to this data source. Its workFlowParams entry named
        // wfSQLType (any case) names the property of the workflow item that holds the condition
        // SQL.
        JSONObject workFlow = (JSONObject) JSONPath.eval(jsonObject, "$.items[xtype='WorkFlow'][0][darasourceId='" + dsId + "']");
        if (workFlow != null) {
            JSONArray workFlowParams = (JSONArray) workFlow.get("workFlowParams");
            if (workFlowParams != null) {
                for (int i = 0; i < workFlowParams.size(); i++) {
                    JSONObject item = (JSONObject) workFlowParams.get(i);
                    //获取选择的列sql
                    if ("wfSQLType".equalsIgnoreCase(item.getString("name"))) {
                        //参数类型为:选择字段名称
                        String wfSqlType;
                        // A wfSQLType value passed in params overrides the one configured on the
                        // item.
                        if (params.containsKey("wfSQLType")) {
                            wfSqlType = (String) params.get("wfSQLType");
                        } else {
                            wfSqlType = item.getString("value");
                        }
                        String wfsql = workFlow.getString(wfSqlType);
                        if (StringUtils.isNotBlank(wfsql)) {
                            // Both template styles become named parameters, so "STATE = ${st}"
                            // turns into "STATE = :st". Every closing brace in the text is
                            // removed.
                            wfsql = wfsql.replace("#{", ":").replace("${", ":").replace("}", "");
                            // The parsed condition is collected in andExprs, which getSql later
                            // passes to buildSelect.
                            andExprs.add(CCJSqlParserUtil.parseCondExpression(wfsql));
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles every DataRight item whose darasourceId equals dsId. Each one runs at most one
     * script and so adds at most one condition.
     */
    private void processDataRight(JSONObject jsonObject, String dsId, Map<String, Object> params, List<Expression> andExprs) throws Exception {
        JSONArray dataRight = (JSONArray) JSONPath.eval(jsonObject, "$.items[xtype='DataRight']");
        if (dataRight != null && dataRight.size() > 0) {
            for (int i = 0; i < dataRight.size(); i++) {
                JSONObject rightJson = dataRight.getJSONObject(i);
                if (rightJson.getString("darasourceId") != null && rightJson.getString("darasourceId").equals(dsId)) {
                    //脚本如果优先，走脚本
                    String script = rightJson.getString("script");
                    if (null != script) {
                        processDataRithtScript(script, params, andExprs);
                    } else {
                        UserVo user = Context.getInstance().securityService.getCurrentUser();
                        JSONArray rightsJsonArry = rightJson.getJSONArray("rights");
                        List<DataRightItem> candidateRights = new ArrayList<DataRightItem>();
                        if (user != null && null != rightsJsonArry && rightsJsonArry.size() > 0) {
                            for (int n = 0; n < rightsJsonArry.size(); n++) {
                                DataRightItem right = rightsJsonArry.getObject(n, DataRightItem.class);
                                // Ranks each configured right by how it matches the current user.
                                // The hard-coded org id with the hard-coded role id gives 0, the
                                // hard-coded org with the user's role gives 1, the user's org with
                                // the hard-coded role gives 2, and the user's org and role give 3.
                                // Rights that match none of these are dropped.
                                if (right.getOrgid().equalsIgnoreCase("9C876276D8884BFF94DF343E2A4EED7D") && right.getRoleId().equalsIgnoreCase("5E383DEF8BDF452CA17CB4FD31F659A9")) {
                                    right.setPriority(0);
                                    candidateRights.add(right);
                                } else if (right.getOrgid().equalsIgnoreCase("9C876276D8884BFF94DF343E2A4EED7D") && right.getRoleId().equalsIgnoreCase(user.getCurrentRoleId())) {
                                    right.setPriority(1);
                                    candidateRights.add(right);
                                } else if (right.getOrgid().equalsIgnoreCase(user.getCurrentOrgId()) && right.getRoleId().equalsIgnoreCase("5E383DEF8BDF452CA17CB4FD31F659A9")) {
                                    right.setPriority(2);
                                    candidateRights.add(right);
                                } else if (right.getOrgid().equalsIgnoreCase(user.getCurrentOrgId()) && right.getRoleId().equalsIgnoreCase(user.getCurrentRoleId())) {
                                    right.setPriority(3);
                                    candidateRights.add(right);
                                }
                            }
                        }

                        // A roleDataRigth fallback for the user's current org and role is always
                        // added with priority -1, so it is chosen only when no configured right
                        // matched.
                        DataRightItem right = new DataRightItem();
                        right.type = DataRightItem.DataRightType.roleDataRigth;
                        right.setOrgid(user.getCurrentOrgId());
                        right.setRoleId(user.getCurrentRoleId());
                        right.setPriority(-1);//roleDataRigth
                        candidateRights.add(right);


                        // Keeps the highest priority. Because the comparison is strict, the
                        // earliest right wins a tie. Example: priorities [1, 3, 3, -1] select the
                        // first 3.
                        DataRightItem maxRight = candidateRights.get(0);
                        for (int n = 0; n < candidateRights.size(); n++) {
                            right = candidateRights.get(n);
                            if (right.getPriority() > maxRight.getPriority()) {
                                maxRight = right;
                            }
                        }
                        if(null==maxRight)
                            throw new Exception("数据权限查询数据有误,检查数据权限组件设置项");
                        processDataRightItem(rightJson, maxRight, params, andExprs);
                    }
                }
            }
        }
    }

    /**
     * Turns the chosen right into one condition script, read from the DataRight item under a key
     * made of a type's string form followed by "Sql", and runs it through processDataRithtScript.
     * Type none adds nothing.
     */
    private void processDataRightItem(JSONObject dataRightJsonObject, DataRightItem dataRight, Map<String, Object> params, List<Expression> andExprs) throws Exception {
        String sql = "";
        if (dataRight.getType().equals(DataRightItem.DataRightType.none)) {

            return;
        }
        if (dataRight.getType().equals(DataRightItem.DataRightType.someDept)) {
            sql = dataRightJsonObject.getString(DataRightItem.DataRightType.someDept + "Sql");
            // A someDept right adds no condition if the item has no someDept SQL or the right has
            // no dept ids.
            if (StringUtils.isBlank(sql)) {
                return;
            } else {
                if (dataRight.getDeptIds() != null && dataRight.getDeptIds().length > 0) {
                    List<String> list = Arrays.asList(dataRight.getDeptIds());
                    // Quotes and joins the ids so the script can read them from params, so
                    // ["D1","D2"] becomes "'D1','D2'".
                    String ids = list.stream().map(s -> "'" + s + "'").collect(Collectors.joining(","));
                    params.put("DATA_RIGHT_DEPTIDS", ids);
                    processDataRithtScript(sql, params, andExprs);
                }
            }
        } else if (dataRight.getType().equals(DataRightItem.DataRightType.roleDataRigth)) {
            String roleId = dataRight.roleId;
            // The role's DATARIGHTLEV picks the script: 1 selects the bendw SQL, 2 the benbmzs SQL
            // and 3 the zij SQL. A null level adds nothing.
            CoreRole role = Context.getInstance().getBean(CoreRoleService.class).getEntity(roleId);
            Short roleDataRightLev = role.getDATARIGHTLEV();
            if (null != roleDataRightLev) {
                if (roleDataRightLev == 1) {
                    sql = dataRightJsonObject.getString(DataRightItem.DataRightType.bendw + "Sql");
                } else if (roleDataRightLev == 2) {
                    sql = dataRightJsonObject.getString(DataRightItem.DataRightType.benbmzs + "Sql");
                } else if (roleDataRightLev == 3) {
                    sql = dataRightJsonObject.getString(DataRightItem.DataRightType.zij + "Sql");
                }
                processDataRithtScript(sql, params, andExprs);
            }
        } else {
            //获取表达式
            sql = dataRightJsonObject.getString(dataRight.getType() + "Sql");
            //追加脚本表达式
            processDataRithtScript(sql, params, andExprs);
        }
    }

    /**
     * 处理数据权限脚本
     *
     * @param script
     * @param params
     * @param andExprs
     * @throws Exception
     */
    private void processDataRithtScript(String script, Map<String, Object> params, List<Expression> andExprs) throws Exception {
        // Evaluates the Groovy script with params and casts its result to a String condition; a
        // blank result adds nothing. Example: "DEPT_ID in (#{ids})" becomes "DEPT_ID in (:ids)"
        // before parsing.
        RetVo rightConObj = Context.getInstance().scriptEngineService.evalGroovyScript(script, params);
        String rightCon = (String) rightConObj.getObj();
        if (StringUtils.isNotBlank(rightCon)) {
            rightCon = rightCon.replace("#{", ":").replace("}", "");
            // 将脚本返回的语句解析为表达式，合并到top sql中
            andExprs.add(CCJSqlParserUtil.parseCondExpression(rightCon));
        }
    }

    /**
     * 快速查询参数
     */
    static final String QUICK_QUERY_KEY = "quickQuery";
    /**
     * 查询关键字
     */
    static final String QUICK_QUERY_PARAM_VALUE = "likeValue";
    /**
     * 排序参数
     */
    static final String SORT = "sort";

    /**
     * Sort key whose value is taken as a whole sort field with no direction.
     */
    static final String SORT_CUSTOM = "__custom";
    /**
     * 查询参数
     */
    static final String QUERY_KEY = "query";
    /**
     * 高级查询查询参数
     */
    static final String ADVANCE_QUERY_KEY = "advQuery";

    /**
     * 快速查询处理
     *
     * @param params
     */
    private void prcessQuickAndAdvQuery(Map<String, Object> params, List<AdvQueryItem> advParams, List<AdvQueryItem> quickQueryParams) throws Exception {
        // params.query must be a map if present, and its quickQuery and advQuery entries, when
        // present, must be JSONArrays of query items.
        Map<String, Object> querysParams = (Map<String, Object>) params.get(QUERY_KEY);

        if (querysParams != null && querysParams.containsKey(QUICK_QUERY_KEY)) {
            JSONArray likeFields = (JSONArray) querysParams.get(QUICK_QUERY_KEY);
            if (likeFields != null) {
                quickQueryParams.addAll(likeFields.toJavaList(AdvQueryItem.class));
                if (quickQueryParams.size() == 0) {
                    // Only the first quick-query item's value feeds likeValue, wrapped for LIKE,
                    // so "abc" becomes "%abc%". An empty array gives "%%", which matches any
                    // non-null value.
                    params.put(QUICK_QUERY_PARAM_VALUE, "%%");
                } else {
                    Object val = quickQueryParams.get(0).getVal();
                    params.put(QUICK_QUERY_PARAM_VALUE, "%" + val + "%");
                }
            }
        }
        if (querysParams != null) {
            JSONArray eqParams = (JSONArray) querysParams.get(ADVANCE_QUERY_KEY);
            if (eqParams != null) {
                List<AdvQueryItem> advItems = eqParams.toJavaList(AdvQueryItem.class);
                // Advanced items are appended to the caller's list unchanged.
                advParams.addAll(advItems);
            }
        }
    }

    /**
     * Accepts params.sort either as a JSONArray of maps or as a single map of field to direction,
     * and ignores other shapes. Entries land in sortFields in iteration order, and a repeated
     * field keeps its first position but takes the later direction.
     */
    private void processSort(Map<String, Object> params, Map<String, String> sortFields) {
        if (params.containsKey(SORT)) {
            Object obj = params.get(SORT);
            if (obj instanceof JSONArray) {
                JSONArray sorts = (JSONArray) obj;
                Iterator<Object> iterator = sorts.iterator();
                while (iterator.hasNext()) {
                    Object sortItem = iterator.next();
                    System.out.println(sortItem);
                    if (sortItem instanceof Map) {
                        ((Map<String, String>) sortItem).forEach((key, value) -> {
                            // A __custom key (any case) adds its value as the field with an empty
                            // direction, so {"__custom":"NAME desc"} gives "NAME desc" mapped to
                            // "". A null value is skipped.
                            if (key.equalsIgnoreCase(SORT_CUSTOM)) {
                                if (value != null)
                                    sortFields.put(value, "");
                            } else {
                                sortFields.put(key, value);
                            }
                        });
                    }
                }
            } else if (obj instanceof Map) {
                Map<String, String> sorts = (Map<String, String>) params.get(SORT);
                if (sorts != null)
                    sorts.forEach((key, value) -> {
                if (key.equalsIgnoreCase(SORT_CUSTOM)) {
                    if (value != null)
                        sortFields.put(value, "");
                } else {
                    sortFields.put(key, value);
                }
            });
            }
        }
    }
}
