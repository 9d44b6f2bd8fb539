/*
 * Turns table metadata into SQL and runs it. The metadata is a CoreTables row with its column,
 * index and link lists, each loaded by table id. MyBatis SqlBuilder assembles the select, insert,
 * update and delete statements with named parameters, while FreeMarker templates chosen by
 * database type render the DDL and catalog queries. The entity methods read a table id from the
 * caller's map or bean, load its metadata, build the statement, normalise values and pass both to
 * SqlExecutor. Template output is cut into separate statements on semicolons, and the database
 * type that picks the template folder is cached in a static field shared by every instance.
 */
package com.quavora.manager.service;

import com.alibaba.fastjson.JSON;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.entity.CoreTablesColumn;
import com.quavora.manager.entity.CoreTablesIndex;
import com.quavora.manager.entity.CoreTablesLink;
import com.quavora.manager.exception.NotExistsColumnsForTableException;
import com.quavora.manager.exception.NotExistsTableException;
import com.quavora.z1.core.base.DbKeyIdGenerator;
import com.quavora.z1.core.base.ManagerService;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.DateUtils;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.FreeMarkerUtils;
import com.quavora.z1.core.util.SqlExecutor;
import com.quavora.z1.core.util.UtilServiceImpl;

import freemarker.core.ParseException;
import freemarker.template.MalformedTemplateNameException;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateNotFoundException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.FileUtils;
import org.apache.ibatis.jdbc.SQL;
import org.apache.ibatis.jdbc.SqlBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreatorFactory;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterUtils;
import org.springframework.jdbc.core.namedparam.ParsedSql;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * Spring service whose public methods run in a transaction that rolls back on any Exception,
 * checked ones included, so an exception thrown while building or executing a statement rolls back
 * the surrounding transaction.
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreSqlBuilderServiceImpl implements ManagerService {
    
    private static final Logger logger = LoggerFactory.getLogger(CoreSqlBuilderServiceImpl.class);
    
    @Autowired
    CoreTablesColumnService coreTablesColumnService;
    
    @Autowired
    CoreTablesIndexService coreTablesIndexService;
    
    @Autowired
    CoreTablesLinkService coreTablesLinkService;
    
    @Autowired
    CoreTablesService coreTablesService;
    
    /**
     * Looks up table metadata and column lists by table id; the entity methods turn a null table
     * from it into NotExistsTableException.
     */
    @Autowired
    CoreDbService dbService;
    
    @Autowired
    CoreDictionaryService coreDictionaryService;
    
    /**
     * Used only for its DataSource, in entityAndBigfieldQuery, where the statement is prepared and
     * read by hand.
     */
    @Autowired
    JdbcTemplate jdbcTemplate;
    
    /**
     * Supplies primary key values for inserts whose key property is null or empty.
     */
    @Autowired
    DbKeyIdGenerator idGenerator;
    
    /**
     * Runs the built SQL, binding the :name or #{name} placeholders from the map or bean passed
     * alongside it.
     */
    @Autowired
    SqlExecutor sqlExecutor;
    
    /**
     * 字段类型定义
     */
    public static final String ZDLX_PK = "PK";
    /**
     * Platform column type codes, compared with getMXZD_ZIDLX in beforInsert to decide how a value
     * is normalised; FLOAT(2) is checked there next to FLOAT(X) and INTEGER.
     */
    public static final String ZDLX_STRING_X = "STRING(X)";
    public static final String ZDLX_NUMBER_X = "FLOAT(X)";
    private static final String ZDLX_NUMBER_2 = "FLOAT(2)";
    public static final String ZDLX_INTEGER = "INTEGER";
    public static final String ZDLX_DATETIME = "DATETIME";
    public static final String ZDLX_DATE = "DATE";
    public static final String ZDLX_BINARY = "BLOB";
    public static final String ZDLX_TEXT = "TEXT";
    
    /**
     * 数据库类型平台定义
     */
    public static final String DB_TYPE_MYSQL = "mysql";
    /**
     * Database type names; the value getDBType returns also names the template folder, so /<type>/
     * must hold every template rendered below.
     */
    public static final String DB_TYPE_ORACLE = "oracle";
    public static final String DB_TYPE_SQLSERVER = "sqlServer";
    public static final String DB_TYPE_DM = "dm";
    /**
     * Params key carrying a comma-separated ORDER BY list; the select builders use it only after
     * filterSortConditions has checked every entry against the table's columns.
     */
    public static final String SORTCONDDITION = "sortcondition";
    
    /**
     * Lifecycle hooks of ManagerService; the only state here that is not injected is the lazily
     * cached database type.
     */
    @Override
    public void init() {}
    
    @Override
    public void unInit() {}
    
    /**
     * Renders DataTypes.ftl on each call, so the mapping is not cached; the DDL builders pass it
     * to their templates as dataTypes.
     */
    public Map<String, String> getDataTypes() throws Exception {
        return getDataBaseDataTypes();
    }
    
    /**
     * 初始化数据库脚本,InitDataBase.ftl
     * 
     */
    public String[] buildInitDataBaseSql() throws TemplateNotFoundException, MalformedTemplateNameException,
            ParseException, IOException, TemplateException, SQLException {
        // Renders InitDataBase.ftl with only the static helpers. Trailing newline, carriage return
        // and semicolon are cut before splitting, so the split leaves no empty last element. For
        // "A;\r\nB;\r\n" the trims give "A;\r\nB", the split gives "A" and "\r\nB", and trimming
        // the elements gives ["A", "B"]. A statement must not contain a semicolon of its own,
        // because the split is purely textual.
        Map<String, Object> models = new HashMap<String, Object>(1);
        putStaticModel(models);
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "InitDataBase.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * 创建Select by Id语句
     * 
     */
    public String buildSelectByIdSql(CoreTables table) {
        // SqlBuilder keeps its statement in thread-local state. BEGIN clears whatever an earlier
        // call on this thread left behind, and SQL() returns the text and resets it. Each builder
        // here must therefore run BEGIN through SQL() with no other SqlBuilder use in between. The
        // key column name doubles as the parameter name, for example RWID=:RWID.
        SqlBuilder.BEGIN();
        SqlBuilder.SELECT("*");
        SqlBuilder.FROM(table.getMX_BIANH());
        SqlBuilder.WHERE(table.getMX_ZHUJZD() + "=:" + table.getMX_ZHUJZD());
        return SqlBuilder.SQL();
    }
    
    /**
     * 创建Select的Sql语句
     * 
     */
    public String buildSelectSql(CoreTables table, String condition) {
        // A blank or null condition leaves out WHERE, so the statement selects every row; a
        // non-blank condition is inserted as given.
        SqlBuilder.BEGIN();
        SqlBuilder.SELECT("*");
        SqlBuilder.FROM(table.getMX_BIANH());
        if (org.apache.commons.lang3.StringUtils.isNotBlank(condition)) {
            SqlBuilder.WHERE(condition);
        }
        return SqlBuilder.SQL();
    }
    
    /**
     * 创建Select的Sql语句
     * 
     */
    public String buildSelectSql(String tbName, String condition) {
        // Same as the metadata overload but takes the table name directly; entityQueryById(String,
        // String, Object) calls it with a pk= :pk condition.
        SqlBuilder.BEGIN();
        SqlBuilder.SELECT("*");
        SqlBuilder.FROM(tbName);
        if (org.apache.commons.lang3.StringUtils.isNotBlank(condition)) {
            SqlBuilder.WHERE(condition);
        }
        return SqlBuilder.SQL();
    }
    
    /**
     * 创建Select的Sql语句
     * 
     */
    public String buildSelectSql(CoreTables table, List<CoreTablesColumn> columns, Map<String, Object> params) {
        // With no params map the statement has no WHERE. Otherwise the base condition is 1=1, or
        // the data-permission filter under _dataFilterCnd_, which replaces it. Each column whose
        // name is a key in params then adds an equality test. Example: columns NAME and AGE with
        // params {NAME: "a", sortcondition: "AGE desc"} give the condition " 1=1  and NAME =
        // :NAME" and ORDER BY AGE desc. Only the presence of a key counts, so a key mapped to null
        // still adds a test.
        final String dataFilterCndKey = "_dataFilterCnd_";
        SqlBuilder.BEGIN();
        SqlBuilder.SELECT("*");
        SqlBuilder.FROM(table.getMX_BIANH());
        String strCnd = " 1=1 ";
        if (null == params) {
            return SqlBuilder.SQL();
        }
        // 数据权限过滤条件
        if (params.containsKey(dataFilterCndKey)) {
            String dataFilterCnd = (String) params.get(dataFilterCndKey);
            if (org.apache.commons.lang3.StringUtils.isNotBlank(dataFilterCnd)) {
                strCnd = dataFilterCnd;
            }
        }
        if (null != columns && null != params) {
            for (CoreTablesColumn column : columns) {
                String columnName = column.getMXZD_BIANH();
                if (params.containsKey(columnName)) {
                    strCnd += " and " + columnName + " = :" + columnName;
                }
            }
        }
        
        SqlBuilder.WHERE(strCnd);
        
        // If no entry survives filterSortConditions, no ORDER BY is emitted.
        if (params.containsKey(SORTCONDDITION) && params.get(SORTCONDDITION) instanceof String) {
            String sortConds = filterSortConditions((String) params.get(SORTCONDDITION),
                    columnNameSet(table, columns));
            if (org.apache.commons.lang3.StringUtils.isNotBlank(sortConds)) {
                SqlBuilder.ORDER_BY(sortConds);
            }
        }
        return SqlBuilder.SQL();
    }
    
    /**
     * Collects the upper-cased names that a sort or match column may use: the table's key column
     * plus every non-blank column name. Upper-casing makes the later lookups case-insensitive, so
     * "name" matches a column NAME.
     */
    private Set<String> columnNameSet(CoreTables table, List<CoreTablesColumn> columns) {
        Set<String> names = new HashSet<String>();
        if (null != table && org.apache.commons.lang3.StringUtils.isNotBlank(table.getMX_ZHUJZD())) {
            names.add(table.getMX_ZHUJZD().toUpperCase());
        }
        if (null != columns) {
            for (CoreTablesColumn col : columns) {
                if (null != col && org.apache.commons.lang3.StringUtils.isNotBlank(col.getMXZD_BIANH())) {
                    names.add(col.getMXZD_BIANH().toUpperCase());
                }
            }
        }
        return names;
    }
    
    /**
     * Keeps only entries of the form column, column ASC or column DESC whose column is in
     * columnNames, then rejoins them with commas. Example with {NAME, ID}: "name desc, age, id up,
     * ID" yields "name desc,ID", because age is not a column and up is not a direction. Surviving
     * entries keep their original case and inner spacing. A null input returns an empty string, as
     * does a list where nothing survives.
     */
    private String filterSortConditions(String sortConds, Set<String> columnNames) {
        List<String> parts = new ArrayList<String>();
        if (null == sortConds) {
            return "";
        }
        for (String cond : sortConds.split(",")) {
            String trimmed = cond.trim();
            String[] tokens = trimmed.split("\\s+");
            // An empty entry, such as the one between two commas, trims to "" and splits into one
            // empty token that matches no name, so it is dropped as well.
            if (tokens.length == 0 || tokens.length > 2 || !columnNames.contains(tokens[0].toUpperCase())) {
                continue;
            }
            if (tokens.length == 2 && !"ASC".equalsIgnoreCase(tokens[1]) && !"DESC".equalsIgnoreCase(tokens[1])) {
                continue;
            }
            parts.add(trimmed);
        }
        return org.apache.commons.lang3.StringUtils.join(parts, ",");
    }
    
    /**
     * 创建Select的Sql语句 mybatis xml通用代码
     * 
     */
    public String buildSelectSqlXml(CoreTables table, List<CoreTablesColumn> columns, Map<String, Object> params) {
        // MyBatis XML variant of buildSelectSql. Equality tests use #{name} placeholders instead
        // of :name, and an optional free-text search can be added. The _dataFilterCnd_ filter
        // replaces the 1=1 base exactly as in the named-parameter version, and a null params map
        // returns a select with no WHERE.
        final String dataFilterCndKey = "_dataFilterCnd_";
        SqlBuilder.BEGIN();
        SqlBuilder.SELECT("*");
        SqlBuilder.FROM(table.getMX_BIANH());
        if (null == params) {
            return SqlBuilder.SQL();
        }
        String strCnd = " 1=1 ";
        // 数据权限过滤条件
        if (params.containsKey(dataFilterCndKey)) {
            String dataFilterCnd = (String) params.get(dataFilterCndKey);
            if (org.apache.commons.lang3.StringUtils.isNotBlank(dataFilterCnd)) {
                strCnd = dataFilterCnd;
            }
        }
        // 仅支持等于条件
        if (null != columns && null != params) {
            for (CoreTablesColumn column : columns) {
                String columnName = column.getMXZD_BIANH();
                if (params.containsKey(columnName)) {
                    strCnd += " and " + columnName + " = #{" + columnName + "}";
                }
            }
        }
        
        // 仅支持匹配列的like条件
        final String searchValueName = "searchValue";
        
        // The search applies only when matchColumn and searchValue are both present and non-blank.
        // matchColumn is a comma-separated column list, and each entry must name a known column,
        // matched case-insensitively, or it is skipped.
        final String matchColumnName = "matchColumn";
        if (params.containsKey(searchValueName) && params.containsKey(matchColumnName)) {
            String matchColumns = (String) params.get(matchColumnName);
            String searchValue = (String) params.get(searchValueName);
            if (org.apache.commons.lang3.StringUtils.isNotBlank(matchColumns)
                    && org.apache.commons.lang3.StringUtils.isNotBlank(searchValue)) {
                // The value is then stored in the caller's params as likeValue, wrapped in % for a
                // contains match, so this method writes into the map it is given and one
                // placeholder serves every column.
                String[] matchColumnList = matchColumns.split(",");
                Set<String> columnNames = columnNameSet(table, columns);
                // 搜索值作为参数绑定，不拼入SQL
                params.put("likeValue", "%" + searchValue + "%");
                // With matchColumn "NAME,CODE" and searchValue "ab", likeValue is "%ab%" and the
                // loop builds " NAME like #{likeValue} or CODE like #{likeValue} or".
                String likeCnd = "";
                for (String matchColumn : matchColumnList) {
                    String col = matchColumn.trim();
                    if (!columnNames.contains(col.toUpperCase())) {
                        continue;
                    }
                    likeCnd += " " + col + " like #{likeValue} or";
                }
                // Drops the final two characters "or", which leaves a trailing space, then wraps
                // the alternatives in parentheses joined by and: " and (  NAME like #{likeValue}
                // or CODE like #{likeValue} )". When no listed column is known, no like clause is
                // added, but likeValue stays in params.
                if (!likeCnd.isEmpty()) {
                    likeCnd = likeCnd.substring(0, likeCnd.length() - 2);
                    likeCnd = " and ( " + likeCnd + ")";
                    strCnd += likeCnd;
                }
            }
        }
        SqlBuilder.WHERE(strCnd);
        
        if (params.containsKey(SORTCONDDITION) && params.get(SORTCONDDITION) instanceof String) {
            String sortConds = filterSortConditions((String) params.get(SORTCONDDITION),
                    columnNameSet(table, columns));
            if (org.apache.commons.lang3.StringUtils.isNotBlank(sortConds)) {
                SqlBuilder.ORDER_BY(sortConds);
            }
        }
        return SqlBuilder.SQL();
    }
    
    /**
     * 创建insert的Sql语句
     * 
     */
    public String buildInsertSql(CoreTables table) throws Exception {
        // Binds every column the metadata lists for the table to a named parameter of the same
        // name, so each column name is a parameter the statement expects.
        List<CoreTablesColumn> columns = dbService.getTableColumnsById(table.getRWID());
        SqlBuilder.BEGIN();
        SqlBuilder.INSERT_INTO(table.getMX_BIANH());
        for (CoreTablesColumn column : columns) {
            SqlBuilder.VALUES(column.getMXZD_BIANH(), ":" + column.getMXZD_BIANH());
        }
        return SqlBuilder.SQL();
    }
    
    /**
     * 创建insert的Sql语句
     * 
     */
    public String buildInsertSql(CoreTables table, List<CoreTablesColumn> columns, Object entity) {
        // Lists only columns whose name is a key of the entity map; an entity that is not a Map
        // gives an INSERT with no columns. Example: columns RWID, NAME and AGE with the map {RWID,
        // NAME} insert only RWID and NAME, using placeholders :RWID and :NAME.
        Map<String, ?> values = null;
        if (entity instanceof Map) {
            values = (Map<String, ?>) entity;
        }
        SqlBuilder.BEGIN();
        SqlBuilder.INSERT_INTO(table.getMX_BIANH());
        for (CoreTablesColumn column : columns) {
            if (values != null && values.containsKey(column.getMXZD_BIANH())) {
                SqlBuilder.VALUES(column.getMXZD_BIANH(), ":" + column.getMXZD_BIANH());
            }
        }
        return SqlBuilder.SQL();
    }
    
    /**
     * 创建insert的Sql语句
     * 
     */
    public String buildInsertSql(String tbId) throws Exception {
        CoreTables tb = dbService.getTableById(tbId);
        return buildInsertSql(tb);
    }
    
    /**
     * 创建delete的Sql语句
     * 
     */
    public String buildDeleteSql(CoreTables table) {
        // Deletes the row whose key column equals the parameter named after that column, for
        // example RWID =:RWID; entityListDelete reuses this text once per id in a batch.
        SqlBuilder.BEGIN();
        SqlBuilder.DELETE_FROM(table.getMX_BIANH());
        SqlBuilder.WHERE(table.getMX_ZHUJZD() + " =:" + table.getMX_ZHUJZD());
        return SqlBuilder.SQL();
    }
    
    /**
     * 创建delete的Sql语句
     * 
     */
    public String buildDeleteSql(String tbId) throws Exception {
        CoreTables tb = dbService.getTableById(tbId);
        return buildDeleteSql(tb);
    }
    
    /**
     * 创建Update的Sql语句
     * 
     */
    public String buildUpdateSql(CoreTables table) throws Exception {
        // Sets every non-key column from the parameter of the same name and matches the row by its
        // key. SqlBuilder places SET before WHERE in its output whatever the call order, so
        // calling WHERE first does not change the text. The key column is matched
        // case-insensitively, so it is never assigned.
        List<CoreTablesColumn> columns = dbService.getTableColumnsById(table.getRWID());
        SqlBuilder.BEGIN();
        SqlBuilder.UPDATE(table.getMX_BIANH());
        SqlBuilder.WHERE(table.getMX_ZHUJZD() + "=:" + table.getMX_ZHUJZD());
        
        for (CoreTablesColumn column : columns) {
            if (!table.getMX_ZHUJZD().equalsIgnoreCase(column.getMXZD_BIANH())) {
                SqlBuilder.SET(column.getMXZD_BIANH() + "=:" + column.getMXZD_BIANH());
            }
        }
        return SqlBuilder.SQL();
    }
    
    /**
     * 创建Update的Sql语句
     * 
     */
    public String buildUpdateSql(CoreTables table, List<CoreTablesColumn> columns, Object entity) {
        // Like the metadata overload, but limited to non-key columns present as keys in the entity
        // map; an entity that is not a Map yields no SET items.
        Map<String, ?> values = null;
        if (entity instanceof Map) {
            values = (Map<String, ?>) entity;
        }
        SqlBuilder.BEGIN();
        SqlBuilder.UPDATE(table.getMX_BIANH());
        SqlBuilder.WHERE(table.getMX_ZHUJZD() + "=:" + table.getMX_ZHUJZD());
        for (CoreTablesColumn column : columns) {
            if (!table.getMX_ZHUJZD().equalsIgnoreCase(column.getMXZD_BIANH()) && values != null
                    && values.containsKey(column.getMXZD_BIANH())) {
                SqlBuilder.SET(column.getMXZD_BIANH() + "=:" + column.getMXZD_BIANH());
            }
        }
        return SqlBuilder.SQL();
    }
    
    /**
     * 创建Update的Sql语句
     * 
     */
    public String buildUpdateLiveSql(CoreTables table, Object entity) throws Exception {
        // Partial update: a non-key column is set only when checkPropertyExists finds a non-null
        // value on the entity, so a null property leaves its column unchanged. Example: {RWID:
        // "1", NAME: "a", AGE: null} gives SET NAME=:NAME WHERE RWID=:RWID.
        List<CoreTablesColumn> columns = dbService.getTableColumnsById(table.getRWID());
        SqlBuilder.BEGIN();
        SqlBuilder.UPDATE(table.getMX_BIANH());
        
        for (CoreTablesColumn column : columns) {
            if (!table.getMX_ZHUJZD().equalsIgnoreCase(column.getMXZD_BIANH())
                    && checkPropertyExists(entity, column.getMXZD_BIANH())) {
                SqlBuilder.SET(column.getMXZD_BIANH() + "=:" + column.getMXZD_BIANH());
            }
        }
        SqlBuilder.WHERE(table.getMX_ZHUJZD() + "=:" + table.getMX_ZHUJZD());
        return SqlBuilder.SQL();
    }
    
    /**
     * 创建jdbc batchUpdate的语句
     * 
     */
    public String buildBatchUpdateJdbcTemplateSql(final CoreTables table,
            final Map<String, Object> columnNameToValue, final String condition) {
        // Uses an SQL instance instead of the thread-local SqlBuilder, so it needs no BEGIN. Only
        // the map keys are read, each becoming col=:col, and the values are bound by whatever
        // executes the statement. A blank condition leaves out WHERE, and the statement then
        // applies to every row.
        return new SQL() {
            {
                UPDATE(table.getMX_BIANH());
                for (Map.Entry<String, Object> entry : columnNameToValue.entrySet()) {
                    SET(entry.getKey() + "=:" + entry.getKey());
                }
                if (org.apache.commons.lang3.StringUtils.isNotBlank(condition)) {
                    WHERE(condition);
                }
            }
        }.toString();
    }
    
    /**
     * Reports whether the bean or map holds a non-null value under proName; a null value, a
     * property the bean lacks and any lookup exception all count as absent.
     */
    private Boolean checkPropertyExists(Object entity, String proName) {
        try {
            Object obj = PropertyUtils.getProperty(entity, proName);
            if (obj == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 条件查询
     * 
     */
    public Object entityQuery(Map<String, Object> paramMap) throws Exception {
        // Builds the filtered select from paramMap, which is also the source for its :name
        // parameters, and runs it through SqlExecutor's JDBC path.
        String sql = entityBuildSql(paramMap);
        return sqlExecutor.selectJdbc(sql, paramMap);
    }
    
    /**
     * Runs the same select as entityQuery through SqlExecutor.selectList instead of selectJdbc;
     * the text still uses :name placeholders, not the #{name} form of entityBuildSqlXml.
     */
    public Object entityQueryUseSqlssion(Map<String, Object> paramMap) throws Exception {
        return sqlExecutor.selectList(entityBuildSql(paramMap), paramMap);
    }
    
    /**
     * 创建查询Sql的语句
     * 
     */
    public String entityBuildSql(Map<String, Object> paramMap) throws Exception {
        // paramMap must carry the table id under tbId. The column list is loaded before the table
        // check, and the same map then serves as the filter source for buildSelectSql.
        String tbId = (String) paramMap.get("tbId");
        CoreTables tb = dbService.getTableById(tbId);
        List<CoreTablesColumn> columns = coreTablesColumnService.findColumnsByTableId(tbId);
        if (null == tb) {
            throw new NotExistsTableException();
        }
        // 创建查询语句
        return this.buildSelectSql(tb, columns, paramMap);
    }
    
    /**
     * 创建查询Sql的语句 Mybatis XML模式
     * 
     */
    public String entityBuildSqlXml(Map<String, Object> paramMap) throws Exception {
        // Same lookup as entityBuildSql, but it returns the #{name} form and may add likeValue to
        // paramMap for the search condition.
        String tbId = (String) paramMap.get("tbId");
        CoreTables tb = dbService.getTableById(tbId);
        List<CoreTablesColumn> columns = coreTablesColumnService.findColumnsByTableId(tbId);
        if (null == tb) {
            throw new NotExistsTableException();
        }
        // 创建查询语句
        return this.buildSelectSqlXml(tb, columns, paramMap);
    }
    
    /**
     * 主键查询
     * 
     */
    public Object entityQueryById(Map<String, Object> paramMap) throws Exception {
        // The key is always bound under the name id, whatever the key column is called. It is
        // converted with String.valueOf, so a numeric 42 binds as "42" and an absent id binds as
        // the text "null".
        String tbId = (String) paramMap.get("tbId");
        CoreTables tb = dbService.getTableById(tbId);
        if (null == tb) {
            throw new NotExistsTableException();
        }
        
        String sql = buildSelectSql(tb, tb.getMX_ZHUJZD() + "= :id");
        Map<String, Object> idParam = new HashMap<String, Object>(1);
        idParam.put("id", String.valueOf(paramMap.get("id")));
        return sqlExecutor.selectJdbc(sql, idParam);
    }
    
    /**
     * 主键查询
     * 
     */
    public Object entityQueryById(String tableName, String pkName, Object pkValue) throws Exception {
        // Returns the first matching row as a column-to-value map, or null when nothing matches;
        // the key column name is both the condition column and the parameter name.
        Map<String, Object> paramMap = new HashMap<String, Object>(1);
        paramMap.put(pkName, pkValue);
        String sql = buildSelectSql(tableName, pkName + "= :" + pkName);
        List<LinkedHashMap<String, Object>> list = sqlExecutor.selectJdbc(sql, paramMap);
        if (null == list || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }
    
    /**
     * 条件查询
     * 
     */
    public Object entityAndBigfieldQuery(Map<String, Object> params, Map<String, String> bigFieldMap,
            String bigfieldFileDir) throws Exception {
        // Runs the filtered select itself and moves large-field values into files. The keys of
        // bigFieldMap name the columns to write out and are matched exactly against result-set
        // column names; bigfieldFileDir is the root folder. Each returned row maps column names to
        // values, with the written-out columns set to null. params must carry tbId, and it gains a
        // sortcondition entry before the select is built.
        final String tableIdName = "tbId";
        if (null == params || !params.containsKey(tableIdName)) {
            throw new IllegalArgumentException("参数中必须表名：" + tableIdName + "元素");
        }
        String tbId = (String) params.get(tableIdName);
        CoreTables tb = dbService.getTableById(tbId);
        List<CoreTablesColumn> columns = coreTablesColumnService.findColumnsByTableId(tbId);
        if (null == tb) {
            throw new NotExistsTableException();
        }
        // Runs before the select is built, so that the default or caller sort order is already in
        // params where buildSelectSql reads it.
        setOrderFields(tb, columns, params, null);
        // 创建查询语句
        String sql = this.buildSelectSql(tb, columns, params);
        
        // 手动执行
        Connection con = DataSourceUtils.getConnection(jdbcTemplate.getDataSource());
        // The connection comes from DataSourceUtils, so inside this service's transaction it is
        // the connection bound to that transaction.
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        try {
            // Spring's NamedParameterUtils replace each :name with ? and collect the values from
            // params in placeholder order; for NAME = :NAME and params {NAME: "a"} the value array
            // is ["a"].
            ParsedSql parsedSql = NamedParameterUtils.parseSqlStatement(sql);
            SqlParameterSource paramSource = new MapSqlParameterSource(params);
            String sqlToUse = NamedParameterUtils.substituteNamedParameters(parsedSql, paramSource);
            Object[] paramArr = NamedParameterUtils.buildValueArray(parsedSql, paramSource, null);
            List<SqlParameter> declaredParameters = NamedParameterUtils.buildSqlParameterList(parsedSql,
                    paramSource);
            PreparedStatementCreatorFactory pscf = new PreparedStatementCreatorFactory(sqlToUse,
                    declaredParameters);
            ps = pscf.newPreparedStatementCreator(paramArr).createPreparedStatement(con);
            rs = ps.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            // Each row is handled while the cursor rests on it, because the handler reads the key
            // and streams large values from the current row.
            while (rs.next()) {
                Map<String, Object> row = innerHandleEntityAndBigfield(tb, rsmd, rs, bigFieldMap,
                        bigfieldFileDir);
                rows.add(row);
            }
            
        } finally {
            if (null != rs) {
                rs.close();
            }
            if (null != ps) {
                ps.close();
            }
        }
        
        return rows;
    }
    
    /**
     * Writes the sort list into params under sortcondition. A non-blank caller value is split on
     * commas and not validated here, because buildSelectSql filters it later. orderFields entries
     * naming known columns are appended; DESC is kept and any other direction leaves the column
     * ascending. With an empty list the default is SYS_SORT, then SYS_CREATETIME DESC, then the
     * key column, with SYS_SORT and SYS_CREATETIME included only if the table has them. A table
     * with SYS_CREATETIME and key RWID gets "SYS_CREATETIME DESC,RWID". A null table, column list
     * or params map leaves params untouched.
     */
    private void setOrderFields(CoreTables table, List<CoreTablesColumn> columns,
            Map<String, Object> params, List<Map.Entry<String, String>> orderFields)
            throws Exception {
        if (null == table || null == columns || null == params) {
            return;
        }
        Set<String> cols = new HashSet<>();
        for (CoreTablesColumn col : columns) {
            if (null == col || org.apache.commons.lang3.StringUtils.isBlank(col.getMXZD_BIANH())) {
                continue;
            }
            cols.add(col.getMXZD_BIANH().toUpperCase());
        }
        final String desc = "DESC", asc = "ASC";
        List<String> list = new ArrayList<String>();
        
        // 前端指定的排序
        if (params.containsKey(SORTCONDDITION) && params.get(SORTCONDDITION) instanceof String) {
            String orderCond = (String) params.get(SORTCONDDITION);
            if (org.apache.commons.lang3.StringUtils.isNotBlank(orderCond)) {
                String[] conds = orderCond.split(",");
                list = Arrays.asList(conds);
            }
        }
        
        if (null != orderFields && orderFields.size() > 0) {
            for (Map.Entry<String, String> entry : orderFields) {
                String key = entry.getKey();
                String value = org.apache.commons.lang3.StringUtils.isNotBlank(entry.getValue())
                        ? entry.getValue()
                        : asc;
                if (org.apache.commons.lang3.StringUtils.isBlank(key) || !cols.contains(key.toUpperCase())) {
                    continue;
                }
                if (desc.equals(value.toUpperCase())) {
                    list.add(key + " " + desc);
                } else {
                    list.add(key);
                }
            }
        }
        
        // 未指定下默认排序
        if (list.size() <= 0) {
            String field = "SYS_SORT";
            if (cols.contains(field)) {
                list.add(field);
            }
            field = "SYS_CREATETIME";
            if (cols.contains(field)) {
                list.add(field + " " + desc);
            }
            // The key column is added without checking cols; the later filter still accepts it,
            // because columnNameSet includes the table's key column.
            list.add(table.getMX_ZHUJZD());
        }
        params.put(SORTCONDDITION, org.apache.commons.lang3.StringUtils.join(list, ","));
    }
    
    /**
     * Builds one row map from the current result-set row. The key column must be in the select and
     * non-null, because its value names each file and its first two characters name the subfolder.
     * A non-null value in a column listed in bigFieldMap is written to bigfieldFileDir,
     * TABLE_bigfield, the subfolder and KEY_COLUMN.txt, joined with FileUitls.SEPARATOR, and is
     * replaced by null in the row. Every other column keeps its value.
     */
    private Map<String, Object> innerHandleEntityAndBigfield(CoreTables table, ResultSetMetaData rsmd,
            ResultSet rs, Map<String, String> bigFieldMap, String bigfieldFileDir) throws Exception {
        Map<String, Object> row = new HashMap<>(16);
        int nColumns = rsmd.getColumnCount();
        // 获取主键，并提前 大字段存放子文件夹地址部分
        String pkName = table.getMX_ZHUJZD();
        // getObject(pkName)字段不存在处理
        Object pkObj = rs.getObject(pkName);
        if (null == pkObj) {
            throw new Exception("不存在主键字段：" + pkName);
        }
        String pkValue = String.valueOf(pkObj);
        // 获取子文件夹地址部分，取主键前2位
        String subBigFieldDir = pkValue.length() > 2 ? pkValue.substring(0, 2) : pkValue;
        
        for (int i = 1; i <= nColumns; i++) {
            String columnName = rsmd.getColumnName(i);
            Object value = rs.getObject(i);
            if (null != value && bigFieldMap.containsKey(columnName)) {
                String columnClassName = rsmd.getColumnClassName(i);
                String columnTypeName = rsmd.getColumnTypeName(i);
                logger.debug("{} ColumnClassName is {}", columnName, columnClassName);
                logger.debug("{} ColumnTypeName is {}", columnName, columnTypeName);
                // 大字段写入文件：目录/表名_bigfield/主键前2位/主键_列名.txt
                // 列名不要大写
                String bigFieldFileName = bigfieldFileDir + FileUitls.SEPARATOR + table.getMX_BIANH()
                        + "_bigfield" + FileUitls.SEPARATOR + subBigFieldDir + FileUitls.SEPARATOR + pkValue
                        + "_" + columnName + ".txt";
                // Text is checked first: Oracle CLOB, JDBC Clob and plain String values are read
                // again with getString and written as UTF-8. Binary values, recognised by a type
                // name containing BLOB or by a BLOB or Blob instance, are streamed to the file.
                // Any other type is only logged and keeps its value in the row.
                if (value instanceof CLOB || value instanceof Clob || value instanceof String) {
                    value = null;
                    String bString = rs.getString(i);
                    FileUtils.writeStringToFile(new File(bigFieldFileName), bString, "UTF-8");
                } else if (columnTypeName.contains("BLOB") || value instanceof BLOB || value instanceof Blob) {
                    value = null;
                    // writeBlobToFile copies the stream without closing it, so it is closed here.
                    InputStream binaryStream = rs.getBinaryStream(i);
                    writeBlobToFile(bigFieldFileName, binaryStream);
                    binaryStream.close();
                } else {
                    // 其它未处理的类型，直接赋值
                    logger.warn(
                            "未处理的大字段类型：columnName = {},columnClassName = {},columnTypeName = {}",
                            columnName, columnClassName, columnTypeName);
                }
            }
            row.put(columnName, value);
        }
        return row;
    }
    
    /**
     * Copies the stream to the file in 1024-byte chunks until read returns -1. The output streams
     * are closed in finally even if a read or write fails, and the input stream is left open for
     * the caller.
     */
    private void writeBlobToFile(String fullFileName, InputStream binaryStream) throws IOException {
        File file = FileUitls.createFile(fullFileName);
        FileOutputStream out = null;
        FileOutputStream fos = null;
        try {
            out = new FileOutputStream(file);
            fos = new FileOutputStream(fullFileName);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = binaryStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }
    
    /**
     * 条件插入
     * 
     */
    public Integer entityInsert(Object dataMap) throws Exception {
        // Reads tbId through PropertyUtils, which accepts both a bean and a Map, then delegates;
        // the next overload rejects a null table.
        String tbId = (String) PropertyUtils.getProperty(dataMap, "tbId");
        CoreTables td = dbService.getTableById(tbId);
        return entityInsert(td, dataMap);
    }
    
    /**
     * 条件插入
     * 
     */
    public Integer entityInsert(CoreTables td, Object dataMap) throws Exception {
        // Fills a null or empty key with a generated id before the columns are loaded; the
        // three-argument overload repeats this check and finds the value already set.
        if (null == td) {
            throw new NotExistsTableException();
        }
        String id = (String) PropertyUtils.getProperty(dataMap, td.getMX_ZHUJZD());
        // id为空，则赋一个唯一值
        if (StringUtils.isEmpty(id)) {
            PropertyUtils.setProperty(dataMap, td.getMX_ZHUJZD(), idGenerator.generateId());
        }
        List<CoreTablesColumn> columns = dbService.getTableColumnsById(td.getRWID());
        return entityInsert(td, columns, dataMap);
    }
    
    /**
     * 条件插入
     * 
     */
    public Integer entityInsert(CoreTables td, List<CoreTablesColumn> columns, Object dataMap)
            throws Exception {
        // id为空，则赋一个唯一值
        String id = (String) PropertyUtils.getProperty(dataMap, td.getMX_ZHUJZD());
        // dataMap must be a Map, because buildInsertSql reads its keys and the cast below fails
        // for a bean. Setting the id through PropertyUtils puts the key into the map, so the key
        // column, if it is among the columns, appears in the INSERT.
        if (StringUtils.isEmpty(id)) {
            PropertyUtils.setProperty(dataMap, td.getMX_ZHUJZD(), idGenerator.generateId());
        }
        
        // The SQL is built before values are normalised. This order works because beforInsert only
        // rewrites keys already present and never adds one, so the column list and the bound
        // values stay in step.
        String sql = this.buildInsertSql(td, columns, dataMap);
        
        // 空字符串值，指定为null
        Map<String, Object> valuesMap = (Map<String, Object>) dataMap;
        
        for (CoreTablesColumn column : columns) {
            beforInsert(column, valuesMap);
        }
        
        return sqlExecutor.execSqlJdbc(sql, dataMap);
    }
    
    /**
     * 对于日期字段及空值，进行修正
     * 
     */
    private void beforInsert(CoreTablesColumn column, Map<String, Object> values) throws Exception {
        // Normalises one column's value in place. Blank strings become null for every type, and
        // non-blank DATE and DATETIME values are parsed with DateUtils.tryParse; such a value must
        // be a String, because it is cast before parsing. The blank test runs on String.valueOf,
        // so an absent key or a null value reads as the text "null". That text is not blank, so
        // the number and fallback branches leave it alone and never add a key. Example: {AGE: " ",
        // NOTE: ""} with INTEGER and TEXT columns becomes {AGE: null, NOTE: null}.
        String strValue = String.valueOf(values.get(column.getMXZD_BIANH()));
        String zdlx = column.getMXZD_ZIDLX();
        boolean blankNumber = ((ZDLX_INTEGER.equals(zdlx) || ZDLX_NUMBER_2.equals(zdlx)
                || ZDLX_NUMBER_X.equals(zdlx))
                && org.apache.commons.lang3.StringUtils.isBlank(strValue));
        // DATETIME and DATE are handled identically, and both act only on keys that already exist
        // in the map.
        if (ZDLX_DATETIME.equals(zdlx)) {
            if (values.containsKey(column.getMXZD_BIANH())) {
                if (org.apache.commons.lang3.StringUtils.isBlank(strValue)) {
                    values.put(column.getMXZD_BIANH(), null);
                } else {
                    Date d = DateUtils.tryParse((String) values.get(column.getMXZD_BIANH()));
                    values.put(column.getMXZD_BIANH(), d);
                }
            }
        } else if (ZDLX_DATE.equals(zdlx)) {
            if (values.containsKey(column.getMXZD_BIANH())) {
                if (org.apache.commons.lang3.StringUtils.isBlank(strValue)) {
                    values.put(column.getMXZD_BIANH(), null);
                } else {
                    Date d = DateUtils.tryParse((String) values.get(column.getMXZD_BIANH()));
                    values.put(column.getMXZD_BIANH(), d);
                }
            }
        } else if (blankNumber) {
            values.put(column.getMXZD_BIANH(), null);
        } else if (org.apache.commons.lang3.StringUtils.isBlank(strValue)) {
            values.put(column.getMXZD_BIANH(), null);
        }
    }
    
    /**
     * 条件插入,并取回Bean
     * 
     */
    public Object entityInsertReturnBean(Object entity) throws Exception {
        // Inserts through entityInsert(td, entity), which fills a missing key. It then reads the
        // key back from the entity and reloads the stored row by it, returning null if no row
        // matches.
        String tbId = (String) PropertyUtils.getProperty(entity, "tbId");
        CoreTables td = dbService.getTableById(tbId);
        if (null == td) {
            throw new NotExistsTableException();
        }
        entityInsert(td, entity);
        return entityQueryById(td.getMX_BIANH(), td.getMX_ZHUJZD(), PropertyUtils.getProperty(entity, td.getMX_ZHUJZD()));
    }
    
    /**
     * 条件更新
     * 
     */
    public Integer entityLiveUpdate(Object entity) throws Exception {
        // Builds a partial UPDATE from the entity's non-null properties and executes it with the
        // entity as the parameter source; the key property must be set for the WHERE to match the
        // row.
        String tbId = (String) PropertyUtils.getProperty(entity, "tbId");
        CoreTables tb = dbService.getTableById(tbId);
        if (null == tb) {
            throw new NotExistsTableException();
        }
        // 创建更新语句
        String sql = this.buildUpdateLiveSql(tb, entity);
        return sqlExecutor.execSqlJdbc(sql, entity);
    }
    
    /**
     * 条件更新
     * 
     */
    public Integer entityUpdate(Object entity) throws Exception {
        // Full update of every non-key column with the entity as the parameter source, and without
        // the blank-to-null normalisation that the three-argument overload applies.
        String tbId = (String) PropertyUtils.getProperty(entity, "tbId");
        CoreTables tb = dbService.getTableById(tbId);
        if (null == tb) {
            throw new NotExistsTableException();
        }
        // 创建更新语句
        String sql = this.buildUpdateSql(tb);
        return sqlExecutor.execSqlJdbc(sql, entity);
    }
    
    /**
     * 条件更新
     * 
     */
    public Integer entityUpdate(CoreTables td, List<CoreTablesColumn> columns, Object dataMap)
            throws Exception {
        // Map-only variant: SET covers the non-key columns present in the map, and values are then
        // normalised the same way as for an insert before execution.
        String sql = this.buildUpdateSql(td, columns, dataMap);
        
        // 空字符串值，指定为null
        Map<String, Object> valuesMap = (Map<String, Object>) dataMap;
        
        for (CoreTablesColumn column : columns) {
            beforInsert(column, valuesMap);
        }
        
        return sqlExecutor.execSqlJdbc(sql, dataMap);
    }
    
    /**
     * 条件删除
     * 
     */
    public Integer entityDelete(Object entity) throws Exception {
        // Deletes one row; the entity supplies the key value under the key column's name.
        String tbId = (String) PropertyUtils.getProperty(entity, "tbId");
        CoreTables tb = dbService.getTableById(tbId);
        if (null == tb) {
            throw new NotExistsTableException();
        }
        
        // 创建删除语句
        String sql = this.buildDeleteSql(tb);
        return sqlExecutor.execSqlJdbc(sql, entity);
    }
    
    /**
     * 条件删除
     * 
     */
    public Integer entityListDelete(Object entity) throws Exception {
        // The key property carries one or more ids separated by commas. Each id becomes its own
        // parameter map for the same DELETE, the batch runs once, and the per-statement counts are
        // summed. Example: "a,b,c" runs three deletes and returns 3 if each matches a row. Ids are
        // not trimmed, so "a, b" binds " b".
        String tbId = (String) PropertyUtils.getProperty(entity, "tbId");
        CoreTables tb = dbService.getTableById(tbId);
        if (null == tb) {
            throw new NotExistsTableException();
        }
        // 创建删除语句
        String sql = this.buildDeleteSql(tb);
        String[] rwids = ((String) PropertyUtils.getProperty(entity, tb.getMX_ZHUJZD())).split(",");
        @SuppressWarnings("unchecked")
        Map<String, String>[] maps = new Map[rwids.length];
        int index = 0;
        for (String rwid : rwids) {
            Map<String, String> pkParam = new HashMap<String, String>(1);
            pkParam.put(tb.getMX_ZHUJZD(), rwid);
            maps[index] = pkParam;
            index++;
        }
        return Arrays.stream(sqlExecutor.execSqlBatchJdbc(sql, maps)).sum();
    }
    
    // 基于模板的提供创建SQL的functions
    private static String dbtype = null;
    
    /**
     * The type is stored in a static field after the first call that returns a non-null value, so
     * all instances share it and later calls do not ask Context again. Through getDbTempleteDir it
     * also selects the template folder.
     */
    public String getDBType() throws SQLException {
        if (dbtype == null) {
            dbtype = Context.getInstance().utilService.getDBType();
        }
        return dbtype;
    }
    
    /**
     * 创建表和索引
     * 
     */
    public String[] buildCreateTableSql(CoreTables table) throws Exception {
        // Loads the table's columns, indexes and links by its RWID and renders them in one
        // template run, so table, index and constraint DDL come back as separate elements of one
        // array.
        List<CoreTablesColumn> columns = dbService.getTableColumnsById(table.getRWID());
        List<CoreTablesIndex> indexs = coreTablesIndexService.findIndexsByTableId(table.getRWID());
        List<CoreTablesLink> links = coreTablesLinkService.findTableLinksById(table.getRWID());
        return buildCreateTableSql(table, columns, indexs, links);
    }
    
    // 设置静态不变的工具类
    private void putStaticModel(Map<String, Object> models) throws TemplateModelException {
        // Exposes UtilServiceImpl's static methods to templates under the name UtilServiceImpl;
        // every template renderer here except getDataBaseDataTypes calls this before rendering.
        TemplateModel utilService = FreeMarkerUtils.getStaticModel(UtilServiceImpl.class);
        models.put(UtilServiceImpl.class.getSimpleName(), utilService);
    }
    
    /**
     * 创建表和索引
     * 
     */
    public String[] buildCreateTableSql(CoreTables table, List<CoreTablesColumn> columns,
            List<CoreTablesIndex> indexs, List<CoreTablesLink> links) throws Exception {
        // Throws NotExistsColumnsForTableException before rendering when the column list is empty.
        // The model carries DBTYPE and the dataTypes mapping, so CreateTable.ftl can turn platform
        // codes such as STRING(X) into the database's own types.
        Map<String, Object> models = new HashMap<String, Object>(6);
        models.put("table", table);
        if (columns.size() == 0) {
            throw new NotExistsColumnsForTableException();
        }
        models.put("columns", columns);
        models.put("indexs", indexs);
        models.put("links", links);
        models.put("DBTYPE", getDBType());
        models.put("dataTypes", getDataTypes());
        putStaticModel(models);
        
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "CreateTable.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * 更新表的Sql语句
     * 
     */
    public String[] buildUpdateTableSql(CoreTables table, CoreTables newtable)
            throws IOException, TemplateException, NotExistsColumnsForTableException, SQLException {
        // Renders UpdateTable.ftl from both the old and the new table definitions; the template
        // decides what differs between them.
        Map<String, Object> models = new HashMap<String, Object>(4);
        models.put("table", table);
        models.put("newtable", newtable);
        models.put("DBTYPE", getDBType());
        putStaticModel(models);
        
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "UpdateTable.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * 删除表的Sql语句
     * 
     */
    public String[] buildDropTableSql(CoreTables table) throws TemplateNotFoundException,
            MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException {
        // Renders DropTable.ftl for the table; the output is split into statements in the same way
        // as in buildInitDataBaseSql.
        Map<String, Object> models = new HashMap<String, Object>(2);
        models.put("table", table);
        models.put("DBTYPE", getDBType());
        putStaticModel(models);
        
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "DropTable.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * builderAddColumnSql
     * 
     */
    public String[] buildAddColumnsSql(CoreTables table, List<CoreTablesColumn> columns)
            throws Exception {
        // Renders AddColumn.ftl for the given columns only, with the type mapping available for
        // their definitions.
        Map<String, Object> models = new HashMap<String, Object>(4);
        models.put("table", table);
        models.put("columns", columns);
        models.put("DBTYPE", getDBType());
        models.put("dataTypes", getDataTypes());
        putStaticModel(models);
        
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "AddColumn.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * builderUpdateColumnSql
     * 
     */
    public String[] buildUpdateColumnSql(CoreTables table, CoreTablesColumn oldColumn,
            CoreTablesColumn newColumn) throws Exception {
        // Gives UpdateColumn.ftl both the old and the new column, so that it can emit the change
        // between them.
        Map<String, Object> models = new HashMap<String, Object>(5);
        models.put("table", table);
        models.put("oldColumn", oldColumn);
        models.put("newColumn", newColumn);
        models.put("DBTYPE", getDBType());
        models.put("dataTypes", getDataTypes());
        putStaticModel(models);
        
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "UpdateColumn.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * 更新列注释的SQL语句
     * 
     */
    public String[] buildUpdateColumnCommentSql(CoreTables table, CoreTablesColumn oldColumn,
            CoreTablesColumn newColumn) throws Exception {
        // Same model as buildUpdateColumnSql, rendered through UpdateColumnComment.ftl.
        Map<String, Object> models = new HashMap<String, Object>(5);
        models.put("table", table);
        models.put("oldColumn", oldColumn);
        models.put("newColumn", newColumn);
        models.put("DBTYPE", getDBType());
        models.put("dataTypes", getDataTypes());
        putStaticModel(models);
        
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "UpdateColumnComment.ftl",
                models, Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * buildDropColumnSql
     * 
     */
    public String[] buildDropColumnSql(CoreTables table, List<CoreTablesColumn> columns)
            throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException,
            TemplateException, SQLException {
        // Renders DropColumn.ftl for the given columns; unlike the add and update column methods,
        // it passes no dataTypes.
        Map<String, Object> models = new HashMap<String, Object>(3);
        models.put("table", table);
        models.put("columns", columns);
        models.put("DBTYPE", getDBType());
        putStaticModel(models);
        
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "DropColumn.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * buildDropIndexsSql
     * 
     */
    public String[] buildDropIndexsSql(CoreTables table) throws TemplateNotFoundException,
            MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException {
        // Loads the indexes stored for the table by its RWID and passes all of them to the
        // overload below.
        List<CoreTablesIndex> indexs = coreTablesIndexService.findIndexsByTableId(table.getRWID());
        return buildDropIndexsSql(table, indexs);
    }
    
    /**
     * buildDropIndexsSql
     * 
     */
    public String[] buildDropIndexsSql(CoreTables table, List<CoreTablesIndex> indexs)
            throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException,
            TemplateException, SQLException {
        // Renders DropIndex.ftl for exactly the index list it is given.
        Map<String, Object> models = new HashMap<String, Object>(3);
        models.put("table", table);
        models.put("indexs", indexs);
        models.put("DBTYPE", getDBType());
        putStaticModel(models);
        
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "DropIndex.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * buildCreateTableIndexsSql
     * 
     */
    public String[] buildCreateTableIndexsSql(CoreTables table) throws TemplateNotFoundException,
            MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException {
        // Loads the stored indexes by table RWID and renders them through buildCreateIndexsSql.
        List<CoreTablesIndex> indexs = coreTablesIndexService.findIndexsByTableId(table.getRWID());
        return buildCreateIndexsSql(table, indexs);
    }
    
    /**
     * builderCreateIndexsSql
     * 
     */
    public String[] buildCreateIndexsSql(CoreTables table, List<CoreTablesIndex> indexs)
            throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException,
            TemplateException, SQLException {
        // Renders CreateIndex.ftl for exactly the index list it is given.
        Map<String, Object> models = new HashMap<String, Object>(4);
        models.put("table", table);
        models.put("indexs", indexs);
        models.put("DBTYPE", getDBType());
        putStaticModel(models);
        
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "CreateIndex.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * builderCreateTableLinksSql
     * 
     */
    public String[] buildCreateLinksSql(CoreTables table, List<CoreTablesLink> links)
            throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException,
            TemplateException, SQLException {
        // Renders CreateConstraint.ftl for the given links.
        Map<String, Object> models = new HashMap<String, Object>(3);
        models.put("table", table);
        models.put("links", links);
        models.put("DBTYPE", getDBType());
        putStaticModel(models);
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "CreateConstraint.ftl",
                models, Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * Template paths are rooted at a folder named after the database type, for example "/mysql/"
     * when getDBType returns mysql, and the same folder is passed as the template base.
     */
    private String getDbTempleteDir() throws SQLException {
        return "/" + getDBType() + "/";
    }
    
    /**
     * buildDropLinksSql
     * 
     */
    public String[] buildDropLinksSql(CoreTables table, List<CoreTablesLink> links)
            throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException,
            TemplateException, SQLException {
        // Renders DropConstraint.ftl for the given links.
        Map<String, Object> models = new HashMap<String, Object>(3);
        models.put("table", table);
        models.put("links", links);
        models.put("DBTYPE", getDBType());
        putStaticModel(models);
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "DropConstraint.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * buildTableCountSql
     * 
     */
    public String[] buildTableCountSql(CoreTables table) throws TemplateNotFoundException,
            MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException {
        // Renders the TableCount.ftl catalog query for the table.
        Map<String, Object> models = new HashMap<String, Object>(2);
        models.put("table", table);
        models.put("DBTYPE", getDBType());
        putStaticModel(models);
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "TableCount.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * buildAllTableSql
     * 
     */
    public String[] buildAllTableSql(String condition) throws TemplateNotFoundException,
            MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException {
        // The condition goes into the model unchanged, and AllTables.ftl decides how to use it.
        Map<String, Object> models = new HashMap<String, Object>(2);
        models.put("DBTYPE", getDBType());
        models.put("condition", condition);
        putStaticModel(models);
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "AllTables.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * buildColumnCountSql
     * 
     */
    public String[] buildColumnCountSql(CoreTables table, CoreTablesColumn column)
            throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException,
            TemplateException, SQLException {
        // Renders the ColumnCount.ftl catalog query for one column of the table.
        Map<String, Object> models = new HashMap<String, Object>(3);
        models.put("table", table);
        models.put("column", column);
        models.put("DBTYPE", getDBType());
        putStaticModel(models);
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "ColumnCount.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * buildIndexCountSql
     * 
     */
    public String[] buildIndexCountSql(CoreTables table, CoreTablesIndex index)
            throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException,
            TemplateException, SQLException {
        // Renders the IndexCount.ftl catalog query for one index of the table.
        Map<String, Object> models = new HashMap<String, Object>(3);
        models.put("table", table);
        models.put("index", index);
        models.put("DBTYPE", getDBType());
        putStaticModel(models);
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "IndexCount.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * buildLinkCountSql
     * 
     */
    public String[] buildLinkCountSql(CoreTables table, CoreTablesLink link)
            throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException,
            TemplateException, SQLException {
        // Renders the LinkCount.ftl catalog query for one link of the table.
        Map<String, Object> models = new HashMap<String, Object>(3);
        models.put("table", table);
        models.put("link", link);
        models.put("DBTYPE", getDBType());
        putStaticModel(models);
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "LinkCount.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"));
    }
    
    /**
     * buildFindTableByNameSql
     */
    public String buildFindTableByNameSql(String tableName) throws TemplateNotFoundException,
            MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException {
        // Unlike the array builders, this returns only the first statement of the output, and its
        // model holds only tableName and the static helpers, with no DBTYPE entry.
        Map<String, Object> models = new HashMap<String, Object>(1);
        models.put("tableName", tableName);
        putStaticModel(models);
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "FindTablebyName.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"))[0];
    }
    
    /**
     * buildFindColumnsByTableNameSql
     */
    public String buildFindColumnsByTableNameSql(String tableName) throws TemplateNotFoundException,
            MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException {
        // Same model and single-statement result as buildFindTableByNameSql, rendered through
        // TableColumns.ftl.
        Map<String, Object> models = new HashMap<String, Object>(1);
        models.put("tableName", tableName);
        putStaticModel(models);
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "TableColumns.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"))[0];
    }
    
    /**
     * buildFindIndexsByTableNameSql
     */
    public String buildFindIndexsByTableNameSql(String tableName) throws TemplateNotFoundException,
            MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException {
        // Same model and single-statement result as buildFindTableByNameSql, rendered through
        // TableIndexs.ftl.
        Map<String, Object> models = new HashMap<String, Object>(1);
        models.put("tableName", tableName);
        putStaticModel(models);
        String ret = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "TableIndexs.ftl", models,
                Context.class, getDbTempleteDir());
        ret = StringUtils.trimTrailingCharacter(ret, '\n').trim();
        ret = StringUtils.trimTrailingCharacter(ret, '\r').trim();
        ret = StringUtils.trimTrailingCharacter(ret, ';').trim();
        return StringUtils.trimArrayElements(ret.split(";"))[0];
    }
    
    /**
     * 根据平台的数据类型到具体数据库的转换
     * 
     */
    public Map<String, String> getDataBaseDataTypes() throws Exception {
        // Renders DataTypes.ftl with an empty model and parses the output with fastjson as a JSON
        // object that maps platform type codes to this database's types. The template must
        // therefore produce valid JSON, and the map is rebuilt on every call.
        Map<String, Object> models = new HashMap<String, Object>(1);
        String dataTypeJson = FreeMarkerUtils.freeMarkerPorcessfile(getDbTempleteDir() + "DataTypes.ftl", models,
                Context.class, getDbTempleteDir());
        return JSON.parseObject(dataTypeJson, Map.class);
    }
}
