/*
 * Runs the data operations of page models: query asks the model for a data source's SQL, adds the
 * current user's values to the parameters and runs the SQL as a Groovy call. It goes back through
 * the Spring bean so that getCacheQuery's caching applies. post applies a batch of submitted rows,
 * either by running a configured SQL script or by running the model's dao definitions, each
 * top-level dao followed by its direct children. getsql and findSqlC decode a supplied SQL, fill
 * in default parameters, run it and map the result columns onto stored table-model columns, while
 * checkDao checks dao configuration against a table's columns. The log methods write entries and
 * page through them, filtered to the user's current org.
 */
package com.quavora.manager.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.github.pagehelper.PageHelper;
import com.google.common.collect.Maps;
import com.quavora.manager.entity.CoreBiaodywrz;
import com.quavora.manager.entity.CoreDao;
import com.quavora.manager.entity.CoreDaoField;
import com.quavora.manager.entity.CoreModelDesign;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.entity.CoreTablesColumn;
import com.quavora.manager.mapper.CoreBiaodywrzMapper;
import com.quavora.manager.service.CoreDataSourceService;
import com.quavora.manager.service.CoreModelDesignService;
import com.quavora.manager.service.CoreTablesColumnService;
import com.quavora.manager.service.CoreTablesService;
import com.quavora.z1.core.base.ExcelModel;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.common.PageParams;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.excel.ExcelService;
import com.quavora.z1.core.psw.impl.CoreSm2DesServiceImpl;
import com.quavora.z1.core.script.ScriptContext;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.SqlExecutor;
import com.quavora.z1.core.util.UtilServiceImpl;
import com.quavora.z1.core.workflow.util.WorkFlowUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.TablesNamesFinder;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * dataSource数据源处理程序
 *
 */
@Service
@CacheConfig(cacheNames = "dataSourceDataCache")
@Transactional(rollbackFor = Exception.class)
public class CoreDataSourceServiceImpl implements CoreDataSourceService {
    
	/**
	 * Cache region in which checkRepeatPost keeps the last request id for each dsId.
	 */
	static final String CACHE_NAME = "repeatPostIds";
    
    @Autowired
    private CoreModelDesignService coreModelDesignService;
    
    @Autowired
    CoreTablesColumnService coreTablesColumnService;
    
    @Autowired
    CoreTablesService coreTablesService;
    
    @Autowired
	private ExcelService excelService;
    
    @Autowired
    SqlExecutor sqlExecutor;
    
    @Autowired
   	CoreBiaodywrzMapper coreBiaodywrzMapper;

    final String QUICK_QUERY_KEY = "quickQuery";
    public static final String QUICK_QUERY_PARAM_VALUE = "likeValue";
    final static String SORT = "sort";
    final static String QUERY_KEY = "query";
    final String ADVANCE_QUERY_KEY = "advQuery";
    /**
     * Placeholder text that findSqlC removes from the SQL before turning the remaining
     * placeholders into named parameters.
     */
    public static final String SHUJGL = "#{shujgl}";

    CoreDataSourceServiceImpl() throws JSQLParserException {}

	/**
	 * 查询数据源数据，参数中需要 modelId 和 dsId（模型中的dataSource）
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public RetPageVo query(Map<String, Object> params) throws Exception {
		// A null map is replaced so that the puts below have a map to write into.
		if (params == null) {
			params = new HashMap<String, Object>(2);
		}
		String modelId = (String) params.get("modelId");
		String dsId = (String) params.get("dsId");
		// Only modelId is required here; dsId may be null and is passed unchanged to model.getSql.
		if(StringUtils.isBlank(modelId)) {
			throw new Exception("modelId参数不能为空");
		}
		CoreModelDesign model = coreModelDesignService.getEntity(modelId);
		if(null == model) {
			throw new Exception("错误的modelId，无法找到对应的页面model");
		}
		// The script context must be in the map before the script runs, because the Groovy
		// expression below calls cxt by name.
		ScriptContext cxt=new ScriptContext();
		params.put("cxt", cxt);
		initParams(params);
		String sql = model.getSql(dsId, params);
		if(StringUtils.isBlank(sql)) {
			throw new Exception("无法获取数据源的sql语句");
		}
		// 包装成groovy脚本，由脚本上下文执行查询；sql作为脚本变量传入
		params.put("__sql", sql);
		// From here sql holds a Groovy expression, not SQL; the real statement travels as the
		// __sql variable, which is also the cache key.
		sql = "cxt.exceSelectSql(__sql,getBinding().getVariables())";
		// The call goes through the bean from Context rather than through this, so the Spring
		// proxy applies @Cacheable; a direct self-call would skip the cache.
		return Context.getInstance().getBean(CoreDataSourceServiceImpl.class).getCacheQuery(model,sql,dsId,params);
	}

	
	/*以sql作为缓存的key，是否缓存由模型的isDataSourceCache决定。*/
	@Cacheable(key = "#params['__sql']" ,condition="#model.isDataSourceCache(#params['__sql'],#dsId)")
	@Transactional(propagation=Propagation.REQUIRED)
	public RetPageVo getCacheQuery(CoreModelDesign model,String sql,String dsId, Map<String, Object> params) throws Exception {
		// The whole params map is the script binding, so getBinding().getVariables() hands every
		// parameter, including __sql and the user values, to exceSelectSql.
		RetVo r= Context.getInstance().scriptEngineService.evalGroovyScript(sql, params);
		// The SqlAspect bean is told about each select that runs, with the script text and its
		// result, before the result is wrapped with state OK.
		SqlAspect aspect=Context.getInstance().getBean(SqlAspect.class);
		aspect.onSelect(sql, r.getObj());
		return RetPageVo.getNewInstance(RetVo.retstate.OK, "", r.getObj());
	}
	
	@Override
	public void initParams(Map<String, Object> params) {
		// Without a logged-in user the map is left unchanged, so scripts that use USERID and
		// similar keys get no value from here.
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		if(null==user) {
			return;
		}
		params.put("USERID", user.getId());
		params.put("ROLEID", user.getCurrentRoleId());
		params.put("DEPTID", user.getCurrentDeptId());
		params.put("ORGID", user.getCurrentOrgId());
		params.put("ORGCODE",user.getCurrentOrgCode());
  		params.put("DEPTCODE",user.getCurrentDeptCode());
  		params.put("ROLECODE",user.getCurrentRoleCode());
  		params.put("USERCODE",user.getCurrentUserCode());
  		params.put("WFUSERID",WorkFlowUtil.getUserAssign());
  		params.put("USERWFID",WorkFlowUtil.getUserAssign());
  		// The _LIKE variants wrap each value in percent signs for LIKE matching; for example user
  		// id 42 becomes "%42%".
  		params.put("USERID_LIKE","%" + user.getId()+"%");
  		params.put("ROLEID_LIKE","%" + user.getCurrentRoleId()+"%");
		params.put("DEPTID_LIKE","%" + user.getCurrentDeptId()+"%");
		params.put("ORGID_LIKE", "%" + user.getCurrentOrgId()+"%");
		params.put("ORGCODE_LIKE","%" + user.getCurrentOrgCode()+"%");
  		params.put("DEPTCODE_LIKE","%" + user.getCurrentDeptCode()+"%");
  		params.put("ROLECODE_LIKE","%" + user.getCurrentRoleCode()+"%");
  		params.put("USERCODE_LIKE","%" + user.getCurrentUserCode()+"%");

        // Multi-valued sets of the user's role and department ids and codes, for queries that test
        // membership.
        params.put("ROLEIDS",user.getRoleIds());
        params.put("ROLECODES",user.getRoleCodes());
        params.put("DEPTIDS",user.getDetptIds());
        params.put("DEPTCODES",user.getDetptCodes());
	}
	
	//重复提交的参数验证
	private void checkRepeatPost(JSONObject jsonObject,String dsId, Map<String, Object> params) throws Exception {
		// The repeatPost flag is read from the first model item whose id equals dsId.
		String requestId = (String)params.get("__requestId");
		Object repeatPost = JSONPath.eval(jsonObject, "$.items[id='"+dsId+"'][0].repeatPost");
		// Any value other than the string "true", including a missing flag, blocks repeated posts;
		// an existing cache entry for the dsId then raises an exception.
		if(repeatPost ==null || (repeatPost !=null && !repeatPost.toString().equals("true"))) {
			if(Context.getInstance().cacheService.get(CACHE_NAME,dsId)!=null) { 
				throw new Exception("不允许重复提交.");
			}
			// The entry is stored only when __requestId is present, and its key is the dsId alone,
			// so a later post to the same dsId is refused while the entry stays in the cache.
			if(requestId !=null) {
				Context.getInstance().cacheService.put(CACHE_NAME, dsId, requestId);
			}
		}
	}
	
	@Override
	@Transactional(rollbackFor = Exception.class)
	public RetVo post(List<Map<String, Object>> params) throws Exception {
		
		Map<String,JSONObject> modelJson = new HashMap();
		
		JSONObject jsonObject  = null;
		// Each row is handled in order inside one transaction with rollbackFor Exception, so an
		// exception in any row rolls back the work of earlier rows.
		for(int i=0;i<params.size();i++) {
		    Map<String, Object> param = params.get(i);
		    String modelId = (String) param.get("__modelId");
			String dsId = (String) param.get("__dsId");
			String type = (String) param.get("__type");
			// Rows of type sqlcommand (any letter case) skip the dao path; execSqlScript falls
			// back to the row's __modelId and __cmpId keys.
			if("sqlcommand".equalsIgnoreCase(type)) {
				execSqlScript(param);
			}else {
				if(modelJson.containsKey(modelId)) {
					jsonObject = modelJson.get(modelId);
				}else {
					jsonObject = coreModelDesignService.getModelJson(modelId);
				}
				// Every dao of the dsId is loaded, but only the top-level ones whose type value
				// equals the row's __state are run.
				List<CoreDao> daos = getDaos(jsonObject,dsId, modelId);
				for(int j=0;j<daos.size();j++) {
					CoreDao dao  = daos.get(j);
					if(StringUtils.isBlank(dao.getParentId()) && dao.getType().value.equals(param.get("__state"))){ //parentId为空的为主dao
						dao.post(param);
						//找到子dao
						List<CoreDao> subDaos = findSubDao(daos,dao.getId());
						for(CoreDao subDao:subDaos) {
							if(subDao!=null)
								subDao.post(param);
						}
						
					}
				}
			}
		}

		return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
	}
	
	/**
	 * Returns only direct children in their list order, so post never reaches grandchildren.
	 */
	private List<CoreDao> findSubDao(List<CoreDao> daos,String daoId){
		List<CoreDao> ret = Lists.newArrayList();
		for(int j=0;j<daos.size();j++) {
			CoreDao dao  = daos.get(j);
			if(null!=dao.getParentId() && dao.getParentId().equals(daoId)) {
				ret.add(dao);
			}
		}
		return ret;
	}
	
	/**
	 * Calls processFormularValue with the row map on each field of the dao, in field order.
	 */
	private void processParams(CoreDao dao,Map<String, Object> param ) throws Exception {
		List<CoreDaoField> fields = dao.getFields();
		for(CoreDaoField field : fields) {
			field.processFormularValue(param);
		}
	}
    
	private List<CoreDao> getDaos(JSONObject jsonObject,String dsId, String modelId) throws Exception{
		List<CoreDao> ret;
		// Takes the dao array of the first model item whose id equals dsId and converts each entry
		// to a CoreDao.
		JSONArray daoObj =(JSONArray) JSONPath.eval(jsonObject, "$.items[id='"+dsId+"'][0].dao");
		ret = daoObj.toJavaList(CoreDao.class);
		// An empty dao list is reported as a missing dsId or dao setting.
		if(ret.size() ==0) {
			
			throw new Exception("dsId 参数不存在或者没设置dao属性");
		}
		return ret;
	}
	

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public void export(ExcelModel model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		
    	// When checked RWIDs are given as a JSON array string, for example ["a","b"], they are
    	// joined to "a,b" and turned into one advanced-query condition "RWID in a,b" under
    	// params.query.advQuery.
    	if(StringUtils.isNotBlank(model.getCheckRwid())) {
    		String chkRwids = model.getCheckRwid();
			List<String> rwids = JSON.parseArray(chkRwids).toJavaList(String.class);
			chkRwids = StringUtils.join(rwids,",");

			Map<String,Object> query = new HashMap<String,Object>();
			JSONArray advQuery = new JSONArray();
			JSONObject advQueryItem = new JSONObject();
			advQueryItem.put("name", "RWID");
			advQueryItem.put("type", "in");
			advQueryItem.put("val", chkRwids);
			// Each condition item gets a fresh UUID as its id.
			advQueryItem.put("id", UtilServiceImpl.getUUID());
			advQuery.add(advQueryItem);
			query.put("advQuery", advQuery);

			params.put("query",query);
    	}
    	
		// The extra map is added last, so a "query" key in it replaces the condition built above;
		// modelId and dsId must come from here, as query requires them.
		params.putAll(model.getExtraMap()); //extrameters

		RetPageVo v = query(params);
		// The query result is placed on the model before the Excel service writes the export to
		// the response.
		model.setList(v.getObj());
		excelService.executeExportUserDef(model, request, response);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public RetVo execSqlScript(Map<String, Object> params) throws Exception {
		// Plain keys take priority; the double-underscore keys serve rows sent through post.
		String modelId = (String)params.get("modelId");
		String cmpId = (String)params.get("cmpId");
		if(StringUtils.isBlank(cmpId)) {
			cmpId = (String)params.get("__cmpId");
		}
		if(StringUtils.isBlank(modelId)) {
			modelId = (String)params.get("__modelId");
		}
		return innerExecSqlScript(modelId,cmpId,params);
	}
	
	RetVo innerExecSqlScript(String modelId,String cmpId,Map<String, Object> params) throws Exception {
		CoreModelDesign model = coreModelDesignService.getEntity(modelId);
	    // The model's MODELD_VALUE is parsed as JSON, and sqlScript is taken from the first item
	    // whose id equals cmpId.
	    JSONObject jsonObject = JSON.parseObject(model.getMODELD_VALUE());
		String sqlscript = (String)JSONPath.eval(jsonObject, "$.items[id='"+cmpId+"'][0].sqlScript");
		ScriptContext scriptContext = new ScriptContext();
		params.put("cxt", scriptContext);
		initParams(params);
		// The Groovy script is evaluated with the params as its binding; its result must be the
		// SQL text, which then runs as an update with the same params, and the affected row count
		// is returned.
		RetVo sqlsret = Context.getInstance().scriptEngineService.evalGroovyScript(sqlscript, params);
		String sql = (String)sqlsret.getObj();
		int ret = sqlExecutor.update(sql, params);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public String getsql(Map<String, Object> map) throws Exception {
		String keyId = "sql";
		if(!map.containsKey(keyId)) {
			throw new Exception("未找到请求数据源的参数sql！");
		}
		String sql = (String)map.get(keyId);
		// The incoming sql value is passed through the decode method of the CoreSm2DesServiceImpl
		// bean before use; a blank result is rejected.
		CoreSm2DesServiceImpl corePswDesService = Context.getInstance().getBean(CoreSm2DesServiceImpl.class);		
		sql = corePswDesService.decode(sql);
		if(StringUtils.isBlank(sql)) {
			throw new Exception("请求数据源的参数sql为空，请检查参数！");
		}
		//去掉不需要的参数
		map.remove(keyId);
		//加上mock的缺省值
		
		//处理数组类型
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> defaultMapList = null;
		// paramItemArry holds entries with field, type and val; each fills its field into the map
		// only when the map does not already have that key.
		String defaultKey = "paramItemArry";
		if(map.containsKey(defaultKey)) {
			defaultMapList = (List<Map<String, Object>>)map.get("paramItemArry");
			for(Map<String, Object> temp : defaultMapList) {
				String key = temp.get("field").toString();
				if(!map.containsKey(key)) {
					if(temp.get("type")!=null) {
						String type = temp.get("type").toString();
						//如果是数组类型
						if(type.equalsIgnoreCase("array")) {
							Object valObj = temp.get("val");
							// An array-typed entry with no value is given a one-element list, and
							// the entry itself is changed, so the SQL can still be bound.
							if(valObj == null) {
								temp.put("val", Lists.<String>newArrayList("mock.example"));
							}
						}
					}

					// The value is put even when it is null, so the key is present for binding.
					map.put(temp.get("field").toString(), temp.get("val"));
				}
			}	
		}
		
		// The SQL executor resolves the placeholders against the prepared map, and the bound SQL
		// text is what this method returns.
		sql = sqlExecutor.getBoundSql(sql, map);
		return sql;
	}
	

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public RetVo findSqlC(Map<String, Object> map) throws Exception {

	    String sql = getsql(map);
        //去掉系统参数部分,(兼容方案，需要去除调用的时候传入的shujgl参数)
        //把#{}、${}形式的参数转换为命名参数
        sql = sql.replace(SHUJGL,"");
        // For example "select * from T where A = #{a} and B = ${b};" becomes "select * from T
        // where A = :a and B = :b"; every closing brace anywhere in the text is removed, and a
        // trailing semicolon is stripped.
        sql = sql.replace("#{", ":").replace("${", ":").replace("}", "");
        sql = StringUtils.stripEnd(sql.trim(), ";");

        NamedParameterJdbcTemplate jdbcTemplate =  Context.getInstance().getBean(NamedParameterJdbcTemplate.class);

        // The query is run so that the driver's result metadata can describe the columns.
        SqlRowSetMetaData sqlRowSet = jdbcTemplate.queryForRowSet(sql,new MapSqlParameterSource(map)).getMetaData();

        Statement statement = CCJSqlParserUtil.parse(sql);
        // The cast to Select assumes a select statement; any other statement type fails here with
        // a ClassCastException.
        Select selectStatement = (Select) statement;
        TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
        List<String> tableList = tablesNamesFinder.getTableList(selectStatement);

        HashMap<String, Map<String, CoreTablesColumn>> tableModelColumnMap = new HashMap<>();

        for (String tableName : tableList) {
            String tbName = tableName.toUpperCase();
            List<CoreTablesColumn> lst = coreTablesColumnService.findColumnByTabsname(tbName);
            // Column models are indexed by MXZD_BIANH; Guava's uniqueIndex throws
            // IllegalArgumentException when two columns share that value.
            Map<String, CoreTablesColumn> ColumnMap = Maps.uniqueIndex(lst, new Function<CoreTablesColumn, String>() {
                @Override
                public String apply(CoreTablesColumn col) {
                    return col.getMXZD_BIANH();
                }
            });
            tableModelColumnMap.put(tbName, ColumnMap);
        }
        List<CoreTablesColumn> returnList = new ArrayList<>();
        String dbType = Context.getInstance().utilService.getDBType();
        int count = sqlRowSet.getColumnCount();

        // JDBC metadata columns are numbered from 1 to count inclusive.
        for (int i = 1; i <= count; i++) {
            //这里记录一个rowSet的公共写法
            System.out.println(sqlRowSet.getCatalogName(i) + "." + sqlRowSet.getTableName(i) + "."
                    + sqlRowSet.getColumnName(i) + " as " + sqlRowSet.getColumnLabel(i) + ' '
                    + sqlRowSet.getColumnType(i) + '-' + sqlRowSet.getColumnTypeName(i));

            String columnName = sqlRowSet.getColumnName(i).toUpperCase();
            String columnAlias = sqlRowSet.getColumnLabel(i);
            String tableName = "";
            // On Oracle or SQL Server the table is found by searching each table's column map for
            // the column label, taking the first hit in HashMap order; other databases use the
            // table name the driver reports.
            if ("Oracle".equalsIgnoreCase(dbType) || "sqlserver".equalsIgnoreCase(dbType)) {
                for (String tbName : tableModelColumnMap.keySet()) {
                    Map<String, CoreTablesColumn> tb = tableModelColumnMap.get(tbName);
                    if (tb.containsKey(columnAlias)) {
                        tableName = tbName;
                        break;
                    }
                }
            } else {
                tableName = sqlRowSet.getTableName(i).toUpperCase();
            }
            // A known table and column gives back the stored column entity with MXZD_BIANH set to
            // the alias; otherwise a column is built from the metadata alone.
            if (tableModelColumnMap.containsKey(tableName)
                    && tableModelColumnMap.get(tableName).containsKey(columnName)) {
                tableModelColumnMap.get(tableName).get(columnName).setMXZD_BIANH(columnAlias);
                returnList.add(tableModelColumnMap.get(tableName).get(columnName));
            } else {
                returnList.add(sqlRow2TableColumn(sqlRowSet, i));
            }
        }

        return RetVo.getNewInstance(RetVo.retstate.OK, null, returnList);
	}

    /**
     * The column label is used for all four name fields; both short flags are set to 0, and length
     * and scale come from precision and scale in the metadata.
     */
    private CoreTablesColumn sqlRow2TableColumn (SqlRowSetMetaData drs,Integer columnIndex) {
        CoreTablesColumn ret = new CoreTablesColumn();
        ret.setMXZD_BIANH(drs.getColumnLabel(columnIndex));
        ret.setMXZD_MIAOS(drs.getColumnLabel(columnIndex));
        ret.setMXZD_MINGC(drs.getColumnLabel(columnIndex));
        ret.setMXZD_YINGWM(drs.getColumnLabel(columnIndex));
        ret.setMXZD_YUNXWK((short) 0);
        ret.setMXZD_SHIFCJ((short) 0);
        ret.setMXZD_XIAOSJD((short) drs.getScale(columnIndex));
        ret.setMXZD_ZIDCD((long) drs.getPrecision(columnIndex));
        ret.setMXZD_ZIDLX(getColumnType(drs.getColumnType(columnIndex)));
        ret.setRWID(UtilServiceImpl.getUUID());
        return ret;
    }

	
	/**
	 * dataTypeMap设置 String，Integer，Float，Date，Datetime，Text，Blob等七种类型
	 */
    private Map<String, List<Integer>> dataTypeMap = new HashMap<String, List<Integer>>() {
        {
            // Each category lists the java.sql.Types codes it covers; BIT and BOOLEAN, for
            // example, both count as INTEGER.
            put("STRING", ImmutableList.of(Types.CHAR, Types.VARCHAR));
            put("INTEGER", ImmutableList.of(Types.BIT, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.BOOLEAN));
            put("FLOAT", ImmutableList.of(Types.FLOAT, Types.REAL, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL));
            put("DATE", ImmutableList.of(Types.DATE));
            put("DATETIME", ImmutableList.of(Types.TIME, Types.TIMESTAMP));
            put("TEXT", ImmutableList.of(Types.LONGVARCHAR, Types.CLOB));
            put("BLOB", ImmutableList.of(Types.BLOB ,Types.BINARY , Types.VARBINARY, Types.LONGVARBINARY));
        }
    };

    /**
     * Scans each category for the code; since no code is in two lists, map order does not change
     * the result. Codes in no list, such as Types.NCHAR, give STRING.
     */
    private String getColumnType(Integer typeNo) {
        for (String k : dataTypeMap.keySet()) {
            if (dataTypeMap.get(k).contains(typeNo)) {
                return k;
            }
        }
        return "STRING"; //默认是这种的话，还可以处理
    }

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public RetVo checkDao(Map<String, Object> params) throws Exception {
		//检查dao配置：每个事件的更新表、字段是否存在、字段是否重复，add事件的必填字段
		List<Map<String, Object>> eventList = (List<Map<String, Object>>) params.get("dao");
		// A missing or empty dao list passes with no checks.
		if (eventList == null || eventList.size() == 0) {
			return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
		}
		List<String> errorList = new ArrayList<>();
		for (Map<String, Object> tempMap : eventList) {
			String tablekeyString = "tableId";
			String eventKey = "type";
			String eventType = (String) tempMap.get(eventKey);
			String eventName = "【" + tempMap.get("name") + "】";

			// An event with no tableId gets one error and is skipped.
			if (!tempMap.containsKey(tablekeyString)) {
				errorList.add(eventName + "缺少更新表!");
				continue;
			}

			List<Map<String, Object>> filedList = (List<Map<String, Object>>) tempMap.get("fields");
			// An event with no fields is skipped without any error, so its required columns are
			// not checked.
			if (filedList == null || filedList.size() == 0) {
				continue;
			}
			String tableIdString = (String) tempMap.get(tablekeyString);
			// The table model is loaded only to name the table in error messages.
			CoreTables tableModel = coreTablesService.getEntity(tableIdString);
			
			 Map<String, Short> mustcolumnMap = new HashMap<>(16);
			// Fills mustcolumnMap with the table's required columns, which the loop below removes
			// as it finds them.
			Map<String,String> columnMap = getTableColumns(tableIdString, mustcolumnMap);
			Map<String, String> dupMap = new HashMap<>(16);
			for (Map<String, Object> fieldMap : filedList) {

				String fieldKey = "name";
				if (!fieldMap.containsKey(fieldKey) || StringUtils.isBlank((CharSequence) fieldMap.get(fieldKey))) {
					errorList.add(eventName + "缺少更新字段或更新字段为空!");
					continue;
				}
				String field = (String) fieldMap.get(fieldKey);
                // A field counts once; each further occurrence of the same name adds its own
                // duplicate error.
                if(dupMap.containsKey(field)) {
					errorList.add(eventName + "字段【" + field + "】重复!");
					continue;
				}else {
					dupMap.put(field, field);
				}
				// A configured field clears its required-column entry before the existence check
				// runs.
				if(mustcolumnMap.containsKey(field)) {
					mustcolumnMap.remove(field);//必填项dao存在该字段，移除
				}
				
				if (!columnMap.containsKey(field)) {
					errorList.add(eventName + "表模型【"+tableModel.getMX_MINGC()+"】 不存在字段【" + field + "】，请检查!");
					continue;
				}
			}
			//只在add时 检查必填项是否存在
			if (!mustcolumnMap.isEmpty()&&"insert".equals(eventType)) {
				for (String key : mustcolumnMap.keySet()) {
					errorList.add(eventName + "缺少必填字段【" + key + "】，请重新配置");
				}
			}

		}
		if (errorList.size() == 0) {
			return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
		} else {

			// All errors are joined with <br> into the message of one ERROR result.
			return RetVo.getNewInstance(RetVo.retstate.ERROR, String.join("<br>", errorList), null);
		}
	}


	//返回表字段名，字段类型
	private Map<String,String> getTableColumns(String tableIdString, Map<String, Short> mustcolumnMap) throws Exception {

		// Returns a map from MXZD_BIANH to MXZD_ZIDLX; columns whose MXZD_YUNXWK is 0 are also put
		// into mustcolumnMap.
		List<CoreTablesColumn> dataList = coreTablesColumnService.findColumnsByTableId(tableIdString);
		Map<String,String> returnMap = new HashMap<>(16);
		for(CoreTablesColumn coreTablesColumn:dataList) {
			returnMap.put(coreTablesColumn.getMXZD_BIANH(), coreTablesColumn.getMXZD_ZIDLX());
			if(coreTablesColumn.getMXZD_YUNXWK() == 0) {//为零的话标记为必填项
				mustcolumnMap.put(coreTablesColumn.getMXZD_BIANH(), coreTablesColumn.getMXZD_YUNXWK());//存表column
			}
		}
		return returnMap;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void addDataLog(String tbId, String tbBh, String rwid, String strContent) throws Exception {
    	// A logged-in user is required, because the entry records that user's current org id.
    	UserVo user = Context.getInstance().securityService.getCurrentUser();

    	if(user==null) {
    		throw new Exception("用户必须登录");
    	}

		// Each log entry gets a fresh UUID; the table id, table code, business record id and
		// content go into their own fields.
		CoreBiaodywrz cbrz  = new CoreBiaodywrz();
    	cbrz.setRWID(UtilServiceImpl.getUUID());
    	cbrz.setORGID(user.getCurrentOrgId());
    	cbrz.setBIAOMXID(tbId);
    	cbrz.setBIAOMXBH(tbBh);
    	cbrz.setRIZNR(strContent);
    	cbrz.setYEWDID(rwid);
    	coreBiaodywrzMapper.insertSelective(cbrz);

	}


	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public List<CoreBiaodywrz> getDataLog(List<String> tbIds,PageParams page) throws Exception {
	    Map<String, Object> params = Maps.newHashMap();
	    UserVo user = Context.getInstance().securityService.getCurrentUser();
	    if(user==null) {
    		throw new Exception("用户必须登录");
    	}
	    // Results are filtered to the user's current org, along with the given table ids.
	    params.put("orgid", user.getCurrentOrgId());
		params.put("tbIds", tbIds);
		// PageHelper applies paging to the next query on this thread, so startPage must come right
		// before selectList.
		PageHelper.startPage(page.getPage(), page.getLimit());
		List<CoreBiaodywrz> ents = coreBiaodywrzMapper.selectList(params);
		return ents;
	}

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public List<CoreBiaodywrz> getDataLogByTableBh(List<String> tbbhs, PageParams page) throws Exception {
		Map<String, Object> params = Maps.newHashMap();
	    UserVo user = Context.getInstance().securityService.getCurrentUser();
	    if(user==null) {
    		throw new Exception("用户必须登录");
    	}
	    // Same query as getDataLog, but filtered by table codes under the tbbhs key.
	    params.put("orgid", user.getCurrentOrgId());
		params.put("tbbhs", tbbhs);
		PageHelper.startPage(page.getPage(), page.getLimit());
		List<CoreBiaodywrz> ents = coreBiaodywrzMapper.selectList(params);
		return ents;
	}


	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public List<CoreBiaodywrz> getDataLogByYwId(List<String> ywids, PageParams page) throws Exception {
		Map<String, Object> params = Maps.newHashMap();
	    UserVo user = Context.getInstance().securityService.getCurrentUser();
	    if(user==null) {
    		throw new Exception("用户必须登录");
    	}
	    // Same query as getDataLog, but filtered by business record ids under the ywids key.
	    params.put("orgid", user.getCurrentOrgId());
		params.put("ywids", ywids);
		PageHelper.startPage(page.getPage(), page.getLimit());
		List<CoreBiaodywrz> ents = coreBiaodywrzMapper.selectList(params);
		return ents;
	}
}
