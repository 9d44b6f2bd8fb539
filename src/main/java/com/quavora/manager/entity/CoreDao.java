/*
 * Runs one configured insert, update or delete against a table model. post receives a request map
 * whose __ext, __pageparam, __org and __data sub-maps are merged into one parameter map; field
 * formulas then run over that map, verifications run in priority order, and a SQL template with
 * #{...} placeholders is built from the fields. When data logging is on, the parsed statement
 * decides which writer records a readable change line. Deletes may first remove a linked workflow
 * task, SqlAspect is shown the statement, and the SQL finally runs inside a Groovy script bound to
 * the merged map. Parsed statements are shared across all instances in a static cache keyed by SQL
 * text.
 */
package com.quavora.manager.entity;

import com.google.common.base.Joiner;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.quavora.manager.service.CoreDataSourceService;
import com.quavora.manager.service.CoreTablesColumnService;
import com.quavora.manager.service.CoreTablesService;
import com.quavora.manager.service.impl.SqlAspect;
import com.quavora.manager.service.impl.SqlUtils;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.script.ScriptContext;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.DateUtils;
import com.quavora.z1.core.workflow.service.WorkFlowServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.update.Update;

import org.apache.commons.lang3.StringUtils;

public class CoreDao {
	private String id;
	private String name;

	/**
	 * Selects the builder in getSql; a null or unlisted value makes getSql throw, while the log
	 * writer is chosen from the parsed SQL instead.
	 */
	private CoreDaoType type;//insert update delete
	
	private String tableId;
	/**
	 * Defaults to false; when true, post writes a readable change log before the statement is
	 * executed.
	 */
	private Boolean isDataLog=false;
	/**
	 * Matched with contains against each field name in getUpdateSql; it must be non-empty for
	 * updates, and listed fields go to WHERE and are kept out of SET.
	 */
	private List<String> keys;//update need
	private String parentId;
	private List<CoreDaoField> fields;
	
	private List<CoreDaoVerification> verifications;
	
	/**
	 * Request map set by post; the private getters read its sub-maps from here, so post must run
	 * before any of them.
	 */
	private Map<String,Object> values;
	
	private Map<String,Object> getExtraParam(){
		return (Map<String,Object>)values.get("__ext");
	}
	
	private Map<String,Object> getNewValues(){
		return (Map<String,Object>)values.get("__data");
	}
	private Map<String,Object> getOldValues(){
		return (Map<String,Object>)values.get("__org");
	}
	
	private Map<String,Object> getPageParamValues(){
		return (Map<String,Object>)values.get("__pageparam");
	}
	
	/**
	 * Later putAll calls win on duplicate keys, so new data overrides old data, which overrides
	 * page params, which override extras; cxt is added so the generated script can call
	 * cxt.exceUpdateSql.
	 */
	private Map<String,Object> getAllParamValues(){
		Map<String,Object> ret=new HashMap<>();
		ret.putAll(getExtraParam());
		ret.putAll(getPageParamValues());
		ret.putAll(getOldValues());
		ret.putAll(getNewValues());
		ret.put("cxt", new ScriptContext());
		return ret;
	}
	
	/**
	 * The merged map is built once and then changed by formulas and by getSql, so verification
	 * sees formula results and the script binds the converted values.
	 */
	public void post(Map<String,Object> values)throws Exception{
		this.values=values;
		Map<String,Object> allParamValues=getAllParamValues();
		
		processParams(allParamValues);
		
		// verificate stops at the first failing rule, so at most one message reaches the
		// exception.
		List<String> err= verificate(allParamValues);
		if(err.size()>0){
			throw new Exception(err.toString());
		}
		
		String sql= getSql(allParamValues);
		// Logging happens before execution, so the log records the intended change; for inserts
		// RWID is copied from the merged map into __data so doInsertLog can record the row id.
		if(isDataLog) {
			Map<String,Object> newValues=getNewValues();
			if(type==CoreDaoType.insert) {
				newValues.put("RWID", allParamValues.get("RWID"));
			}
			doLog(sql,getOldValues(),getNewValues());
		}
		if(StringUtils.isBlank(sql)){
			throw new Exception("数据源操作"+getName()+"无法生成sql");
		}
		
		// Must run before execution; it acts only on deletes and reads SYS_PID from __org.
		removeWorkFlow(values);
		
		onSql(sql,values);
		
		// escape the sql for the single-quoted groovy string literal
		String escapedSql=sql.replace("\\", "\\\\").replace("'", "\\'");
		// The escaped SQL becomes a Groovy single-quoted literal, and the script passes its own
		// binding variables, which are allParamValues, as the call's parameters.
		sql="cxt.exceUpdateSql('"+escapedSql+"',getBinding().getVariables()) \n";
		Context.getInstance().scriptEngineService.evalGroovyScript(sql, allParamValues);
	}
	
	/**
	 * Passes the parsed statement and the raw request map, not the merged one, to SqlAspect by
	 * statement kind; other statement kinds are ignored.
	 */
	private void onSql(final String sql,final  Map<String,Object> values) throws Exception {
		Statement statement=getCacheSql(sql);
		SqlAspect aspect=Context.getInstance().getBean(SqlAspect.class);
		if(statement instanceof Update) {
			aspect.onUpdate((Update)statement, values);
		}else if(statement instanceof Insert) {
			aspect.onInsert((Insert)statement, values);
		}else if(statement instanceof Delete) {
			aspect.onDelete((Delete)statement, values);
		}
	}

	/**
	 * Shared by all instances and keyed by exact SQL text; entries expire 30 minutes after being
	 * written, so a repeated template is parsed once per window.
	 */
	private static Cache<String,Object> statementCache=CacheBuilder.newBuilder().expireAfterWrite(1800, TimeUnit.SECONDS).build();
	private Statement getCacheSql(String sql) throws JSQLParserException {
		Statement statement=(Statement)statementCache.getIfPresent(sql);
		if(statement!=null) {
			return statement;
		}
		statement = SqlUtils.parse(sql);
		statementCache.put(sql, statement);
		return statement;
	}
	

	
	/**
	 * Entries join with "," before every logged key but the first, so skipped keys leave no
	 * dangling comma.
	 */
	private void doUpdateLog(String sql,Update update,Map<String,Object> oldvalues,Map<String,Object> newValues)throws Exception{
		String now=new DateUtils().formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		UserVo user= Context.getInstance().securityService.getCurrentUser();
		CoreDataSourceService coreDataSourceService=Context.getInstance().getBean(CoreDataSourceService.class);
		CoreTablesService coreTablesService=Context.getInstance().getBean(CoreTablesService.class);
		CoreTablesColumnService coreTablesColumnService=Context.getInstance().getBean(CoreTablesColumnService.class);
		String tbName=update.getTable().getName();
		String logFormat="时间【%s】 用户【%s】 修改【%s】数据: %s";
		StringBuilder slog=new StringBuilder();
		// The table model is found by the table name parsed from the SQL; if none matches, nothing
		// is logged.
		List<CoreTables>tbs=coreTablesService.findListByTableNames(Lists.newArrayList(tbName));
		if(tbs.size()>0) {
			CoreTables tb=tbs.get(0);
			List<CoreTablesColumn>columns=coreTablesColumnService.findColumnsByTableId(tb.getRWID());
			// Only __data keys that match a column code, ignoring case, are logged, so other
			// request entries are skipped; RWID is logged as a plain value and also kept as the
			// log's row id.
			Iterator<String> iterator=newValues.keySet().iterator();
			String rwid="";
			while (iterator.hasNext()) {
				String key =iterator.next();
				Object newVal=newValues.get(key);
				String columnName=getColumnName(columns,key);
				if(columnName != null) {
					if(slog.length()>0) {
						slog.append(",");
					}
					if(key.equalsIgnoreCase("RWID")) {
						rwid=(String)newVal;
						slog.append(String.format("【%s】为【%s】",columnName,newVal));
					}else {
						newVal=getFormatVal(newVal);
						slog.append(String.format("【%s】修改为【%s】",columnName,newVal));
					}
				}
			}
			// Example: columns named 名称 and 备注 with values A and B give the data part
			// 【名称】修改为【A】,【备注】修改为【B】.
			String ret=String.format(logFormat, now,user.getName(),tb.getMX_MINGC(),slog.toString());
			coreDataSourceService.addDataLog(tb.getRWID(), tb.getMX_BIANH(), rwid, ret);
		}
		
	}
	
	
	/**
	 * Unlike the update log, RWID is captured as the row id whether or not it matches a column,
	 * and every matched value, RWID included, is logged with 为.
	 */
	private void doInsertLog(String sql,Insert insert,Map<String,Object> oldvalues,Map<String,Object> newValues)throws Exception{
		String now=new DateUtils().formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		UserVo user= Context.getInstance().securityService.getCurrentUser();
		CoreDataSourceService coreDataSourceService=Context.getInstance().getBean(CoreDataSourceService.class);
		CoreTablesService coreTablesService=Context.getInstance().getBean(CoreTablesService.class);
		CoreTablesColumnService coreTablesColumnService=Context.getInstance().getBean(CoreTablesColumnService.class);
		String tbName=insert.getTable().getName();
		List<CoreTables>tbs=coreTablesService.findListByTableNames(Lists.newArrayList(tbName));
		String logFormat="时间【%s】 用户【%s】 新增【%s】数据: %s";
		StringBuilder slog=new StringBuilder();
		if(tbs.size()>0) {
			CoreTables tb=tbs.get(0);
			List<CoreTablesColumn>columns=coreTablesColumnService.findColumnsByTableId(tb.getRWID());
			Iterator<String> iterator=newValues.keySet().iterator();
			String rwid="";
			while (iterator.hasNext()) {
				String key =iterator.next();
				Object newVal=newValues.get(key);
				if(key.equalsIgnoreCase("RWID")) {
					rwid=(String)newVal;
				}
				newVal=getFormatVal(newVal);
				String columnName=getColumnName(columns,key);
				if(columnName !=null) {
					if(slog.length()>0) {
						slog.append(",");
					}
					slog.append(String.format("【%s】为【%s】",columnName,newVal));
				}
			}
			String ret=String.format(logFormat, now,user.getName(),tb.getMX_MINGC(),slog.toString());
			coreDataSourceService.addDataLog(tb.getRWID(), tb.getMX_BIANH(), rwid, ret);
		}
		
	}
	
	/**
	 * Dates go through DateUtils.format, null becomes an empty string, and anything else uses
	 * toString.
	 */
	private String getFormatVal(Object newVal) {
		String ret="";
		if(newVal instanceof Date) {
			ret=DateUtils.format((Date)newVal);
		}else if(newVal!=null){
			ret=newVal.toString();
		}
		return ret;
	}

	/**
	 * Values come from the stored row fetched by the RWID in __data before the delete runs;
	 * without RWID only the header is logged, with an empty row id.
	 */
	private void doDeleteLog(String sql,Delete delete,Map<String,Object> oldvalues,Map<String,Object> newValues)throws Exception{
		String now=new DateUtils().formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		UserVo user= Context.getInstance().securityService.getCurrentUser();
		CoreDataSourceService coreDataSourceService=Context.getInstance().getBean(CoreDataSourceService.class);
		CoreTablesService coreTablesService=Context.getInstance().getBean(CoreTablesService.class);
		CoreTablesColumnService coreTablesColumnService=Context.getInstance().getBean(CoreTablesColumnService.class);
		String tbName=delete.getTable().getName();
		List<CoreTables>tbs=coreTablesService.findListByTableNames(Lists.newArrayList(tbName));
		String logFormat="时间【%s】 用户【%s】 删除【%s】数据: %s";
		StringBuilder slog=new StringBuilder();
		if(tbs.size()>0) {
			CoreTables tb=tbs.get(0);
			List<CoreTablesColumn>columns=coreTablesColumnService.findColumnsByTableId(tb.getRWID());
			List<LinkedHashMap<String,Object>>oldRow= null ;
			String rwid = "";
			if(newValues.containsKey("RWID")) {
				oldRow=coreTablesService.getTableDataById(tbName, (String)newValues.get("RWID"));
				rwid = (String)newValues.get("RWID");
			}
			if(oldRow!=null&&oldRow.size()>0) {
				for(LinkedHashMap<String,Object> row:oldRow ) {
					
					Iterator<String> iterator=row.keySet().iterator();
					while (iterator.hasNext()) {
						String key =iterator.next();
						Object oldVal=row.get(key);
						// Null columns are skipped, so the log lists only filled values.
						if(oldVal!= null){
							oldVal=getFormatVal(oldVal);
							String columnName=getColumnName(columns,key);
							if(columnName!=null) {
								if(slog.length()>0) {
									slog.append(",");
								}
							slog.append(String.format("【%s】为【%s】",columnName,oldVal));
							}
						}
					}
				}
			}
			String ret=String.format(logFormat, now,user.getName(),tb.getMX_MINGC(),slog.toString());
			coreDataSourceService.addDataLog(tb.getRWID(), tb.getMX_BIANH(), rwid, ret);
		}
		
	}
	
	
	/**
	 * The kind is taken from the parsed SQL, not from type; any other statement kind writes no
	 * log.
	 */
	private void doLog(String sql,Map<String,Object> oldvalues,Map<String,Object> newValues)throws Exception{
		Statement statement=getCacheSql(sql);
		if(statement instanceof Update) {
		 doUpdateLog(sql,(Update)statement,oldvalues,newValues);
		}else if(statement instanceof Insert) {
			doInsertLog(sql,(Insert)statement,oldvalues,newValues);
		}else if (statement instanceof Delete) {
			doDeleteLog(sql,(Delete)statement,oldvalues,newValues);
		}
	}
	
	
	/**
	 * Compares column codes ignoring case; returns an empty string when the matching column has no
	 * display name and null when no column matches, which callers use to skip the key.
	 */
	private String getColumnName(List<CoreTablesColumn>columns,String colBh){
		for(CoreTablesColumn col:columns) {
			if(col.getMXZD_BIANH().equalsIgnoreCase(colBh)) {
				if(col.getMXZD_MINGC()==null) {
					return "";
				}else {
					return col.getMXZD_MINGC();
				}
			}
		}
		return null;
	}
	
	/**
	 * Acts only on deletes whose __org row has a non-blank SYS_PID: it needs a logged-in user and
	 * deletes the linked workflow task, passing __resId from the raw request and a reason naming
	 * the user.
	 */
	private void removeWorkFlow(Map<String,Object> values) throws Exception{
		if(type!=CoreDaoType.delete) {
			return;
		}
		Map<String,Object> oldValues=getOldValues();
		// An empty __org means there is no old row, so there is no workflow to remove.
		if(oldValues.size()==0) {
			return;
		}
		String spid= (String)getOldValues().get("SYS_PID");
		String resid= (String)values.get("__resId");
		if(type==CoreDaoType.delete && spid!=null && StringUtils.isNotBlank(spid)){
			UserVo user= Context.getInstance().securityService.getCurrentUser();
			if(user==null) {
				throw new Exception("未登陆无法删除流程");
			}
			String reason="["+user.getName()+"]删除流程";
			WorkFlowServiceImpl workFlowService=Context.getInstance().getBean(WorkFlowServiceImpl.class);
			workFlowService.deleteTaskByMap(ImmutableMap.of("id", spid,"groovy","","FUNCTIONID_ZLFW",resid), reason);
		}
	}
	
	/**
	 * Sorts the shared verifications list in place by ascending priority, keeping ties in order
	 * because Collections.sort is stable, then stops at the first non-blank message; an exception
	 * from a rule becomes that rule's message instead of propagating.
	 */
	private List<String> verificate(Map<String,Object> values){
		List<String>ret=new ArrayList<>();
		if(verifications==null||verifications.size()==0){
			return ret;
		}
		Collections.sort(verifications, new Comparator<CoreDaoVerification>(){
			@Override
			public int compare(CoreDaoVerification v1, CoreDaoVerification v2) {
				// Example: priorities 3 and 1 give diff 2, so the priority-1 rule runs first.
				int diff=v1.getPriority().intValue()-v2.getPriority().intValue();
				if(diff>0){
					return 1;
				}else if(diff<0){
					return -1;
				}else{
					return 0;
				}
			}
			
		});
		for (int i=0;i<verifications.size();i++) {
			CoreDaoVerification ver=verifications.get(i);
			String msg;
			try {
				msg =ver.verif(values);
			} catch (Exception e) {
				msg="校验公式["+ver.getName()+"]有误:"+e.toString();
			}
			if(StringUtils.isNoneBlank(msg)){
				ret.add(msg);
				break;
			}
		}	
		return ret;
	}
	
	/**
	 * Runs each field's formula against the merged map in list order; fields must be set before
	 * post.
	 */
	private void processParams(Map<String,Object> param )throws Exception{
		List<CoreDaoField> fields=getFields();
		for(CoreDaoField field:fields){
			field.processFormularValue(param);
		}
	}
	
	
	/**
	 * Converts the String value of a DATE or DATETIME field in place with DateUtils.tryParse;
	 * absent keys, untyped fields, nulls, java.sql.Date and other non-String values are left as
	 * they are.
	 */
	private void processParamValues(Map<String,Object> values,CoreDaoField field) throws Exception{
		if(!values.containsKey(field.getName())){
			return ;
		}
		if(field.getType()==null) {
			return;
		}
		if(field.getType().equalsIgnoreCase("DATE") ||field.getType().equalsIgnoreCase("DATETIME")){
			Object val=values.get(field.getName());
			if(val==null) {
				return;
			}
			if(val instanceof java.sql.Date) {
				return;
			}
			if(val instanceof String) {
				values.put(field.getName(),  DateUtils.tryParse((String)val));
			}

		}
	}
	
	//列不能是公式、变量&{}
	public String getInsertSql(Map<String,Object> values)throws Exception{
		StringBuilder sb=new StringBuilder();
		List<String> fs=new ArrayList<>();
		List<String> vs=new ArrayList<>();
		// Every field becomes a column; a value starting with $ or # after trimming is used as
		// written, otherwise #{name} is used. Example: A with a blank value and B with #{X} give
		// INSERT INTO T(A,B) values (#{A},#{X}).
		for(int i=0;i<fields.size();i++){
			CoreDaoField field=fields.get(i);
			fs.add(field.getName());
			String fValue= field.getValue();
			if(StringUtils.isNotBlank(fValue) && (fValue.trim().startsWith("$")||fValue.trim().startsWith("#"))) {
				vs.add(fValue);
			}else {
				vs.add("#{"+field.getName()+"}");
			}
			processParamValues(values,field);
		}
		sb.append("INSERT INTO ");
		sb.append(getTableName());
		sb.append("(");
		sb.append(Joiner.on(",").join(fs));
		sb.append(") values (");
		sb.append(Joiner.on(",").join(vs));
		sb.append(')');
		return sb.toString();
	}
	
	private String getUpdateSql(Map<String,Object> values)throws Exception{
		StringBuilder sb=new StringBuilder();
		Map<String,Object> vm=new HashMap<>();
		List<CoreDaoField> keyFields=new ArrayList<>();
		if(keys==null||keys.size()==0){
			throw new Exception( "操作主键参数不允许为空");
		}
		for(int i=0;i<fields.size();i++){
			CoreDaoField field=fields.get(i);
			String fValue= field.getValue();
			String fName=field.getName();
			String paramName;
			// #{, } and ${ are stripped to get the parameter name, so #{amount} gives amount;
			// otherwise the field's own name is used.
			if(StringUtils.isNotBlank(fValue) && fValue.trim().startsWith("#") ) {
				paramName=fValue.replace("#{", "");
				paramName=paramName.replace("}", "");
				paramName=paramName.replace("${", "");
			}else {
				paramName=fName;
			}
			// A field enters SET only when its parameter is in the new-value map and it is not a
			// key, or when it is a formula field, so columns missing from __data are not
			// overwritten; vm is a HashMap, so SET order is not fixed.
			if((values.containsKey(paramName) && !keys.contains(fName))|| field.getIsFormular()) {
                vm.put(fName, "#{"+paramName+"}");
            }
			if(keys.contains(fName)){
				keyFields.add(field);
			}
			processParamValues(values,field);
		}
		sb.append("UPDATE ");
		sb.append(getTableName());
		sb.append( " SET ");
		sb.append(Joiner.on(",").withKeyValueSeparator("=").join(vm));
		// "1=1" lets each condition start with " AND ". With no key fields, the UPDATE has no
		// condition at all.
		sb.append(" WHERE 1=1 ");
		for(int i=0;i<keyFields.size();i++){
			CoreDaoField keyfield=keyFields.get(i);
			sb.append(" AND ");
			sb.append(keyfield.getName());
			String fValue= keyfield.getValue();
			// A key condition uses the field's own #{...} value if it has one, otherwise #{name}.
			if(StringUtils.isNotBlank(fValue) && fValue.trim().startsWith("#{") ) {
				sb.append("="); sb.append(fValue);
			} else {
				sb.append("=#{");sb.append(keyfield.getName());sb.append("}");
			}
		}
		return sb.toString();
	}
	
private String getDeleteSql(Map<String,Object> values)throws Exception{
	StringBuilder sb=new StringBuilder();
	sb.append("DELETE FROM ");
	sb.append(getTableName());
	
	sb.append(" WHERE 1=1 ");
	// Every field becomes an equality condition: a #{...} value is used as written, a blank value
	// uses #{name}, and any other value is quoted as a literal. Example: ID blank and STATUS with
	// X give DELETE FROM T WHERE 1=1 AND ID=#{ID} AND STATUS='X'.
	for(int i=0;i<fields.size();i++){
		CoreDaoField field=fields.get(i);
		sb.append(" AND ");
		sb.append(field.getName());
		String fValue= field.getValue();
		sb.append("=");
		if(StringUtils.isNotBlank(fValue) && fValue.trim().startsWith("#{") ){
			sb.append(fValue);
		}else if(StringUtils.isBlank(fValue)){
			sb.append("#{");sb.append(field.getName());sb.append("}");
		}else{
			sb.append("'");
			sb.append(fValue);
			sb.append("'");
		}
		processParamValues(values,field);
	}
	return sb.toString();
}
	
	private String getSql(Map<String,Object> values)throws Exception{
		if(type==CoreDaoType.insert){
			return getInsertSql(values);
		}else if(type==CoreDaoType.update){
			// Update builds from and rewrites the new-value map only, then copies it back so the
			// converted dates are what the script binds; formula fields keep their computed value.
			Map<String,Object>vars=getNewValues();
			for(CoreDaoField field:fields){
				if(field.getIsFormular()) {
					vars.put(field.getName(), values.get(field.getName()));
				}
			}
			String sql= getUpdateSql(vars);
			values.putAll(vars);
			return sql;
		}else if(type==CoreDaoType.delete){
			return getDeleteSql(values);
		}else{
			throw new Exception( "数据源操作"+getName()+"的类型有误");
		}
	}
	
	/**
	 * Loads the table model by tableId on every call and returns its table code; a missing model
	 * throws.
	 */
	public String getTableName()throws Exception{
		CoreTablesService tbService = Context.getInstance().getBean(CoreTablesService.class);
		CoreTables tb=tbService.getEntity(tableId);
		if(tb==null){
			throw new Exception("表id="+tableId+"对应的表模型不存在");
		}
		return tb.getMX_BIANH();
	}

	
	
	
	public List<String> getKeys() {
		return keys;
	}

	public void setKeys(List<String> keys) {
		this.keys = keys;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CoreDaoType getType() {
		return type;
	}

	public void setType(CoreDaoType type) {
		this.type = type;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	
	public List<CoreDaoField> getFields() {
		return fields;
	}

	public void setFields(List<CoreDaoField> fields) {
		this.fields = fields;
	}

	public List<CoreDaoVerification> getVerifications() {
		return verifications;
	}

	public void setVerifications(List<CoreDaoVerification> verifications) {
		this.verifications = verifications;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Boolean getIsDataLog() {
		return isDataLog;
	}

	public void setIsDataLog(Boolean isDataLog) {
		this.isDataLog = isDataLog;
	}

}
