/*
 * Finds the table models that SQL data sets on the scanned page model depend on and packages them
 * without rows. Each data set's SQL is bound, parsed and searched for table names. Those tables,
 * the tables in the data set's dao update settings, and the parent models listed in SYS_PARENTS
 * are queued once each by RWID. All queued models then get a filter that admits no rows before
 * getTableModelData loads them.
 */
package com.quavora.manager.service.version.scanner.componentScaner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.service.version.TableModelResource;
import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.manager.service.version.VersionServiceHelper;
import com.quavora.manager.service.version.scanner.PageModelScaner;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.SqlExecutor;

import java.util.List;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.TablesNamesFinder;

import org.apache.commons.lang3.StringUtils;

public class SqlDataSourceResourceScaner extends CompnentScanerBase {

	public SqlDataSourceResourceScaner(PageModelScaner pageModelScaner) throws Exception {
		super(pageModelScaner);
		
	}

	@Override
	public List<VerionResourceBase> doScan() throws Exception {
		return getSqlDataSourceResource();
	}
	
	private List<VerionResourceBase> getSqlDataSourceResource() throws Exception
	{
		List<VerionResourceBase> ret = Lists.newArrayList();
		JSONArray sqlArray = eval(JSONArray.class,"$.items[xtype='SqlDataSetBase']");
		List<CoreTables> tableLst = Lists.newArrayList();
		List<String> existTableLst = Lists.newArrayList();
		// With no SqlDataSetBase items there is nothing to package, so the empty list is returned.
		if(sqlArray.size()==0)
			return ret;
		for(Object sqlDataSet:sqlArray)
		{
			String sql = ((JSONObject)sqlDataSet).getString("sql");
			if(!StringUtils.isNotBlank(sql)) 
				continue;
			// Parameters are bound with an empty map. Braces are then swapped for parentheses so
			// that the text can go to the SQL parser.
			sql  = Context.getInstance().getBean(SqlExecutor.class).getBoundSql(sql, Maps.newHashMap());
			sql = sql.replace("{","(");
			sql = sql.replace("}", ")");
			Statement statement = null;
			try {
				statement = CCJSqlParserUtil.parse(sql);
			}catch(Exception e) {
				throw new Exception(String.format("表单[%s] 数据源[%s]的sql语句有误,修复完再打包:",pageModelScaner.coreModelDesign.getOBJNAME(),
						((JSONObject)sqlDataSet).getString("name"))
						+e.getMessage());
			}
		    Select selectStatement = (Select) statement;
		    TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
		    List<String> tableList = tablesNamesFinder.getTableList(selectStatement);
		    if(tableList.size()>0)
		    {
		    	//打包sql涉及的表及其父模型
		    	List<CoreTables> tablesList = VersionServiceHelper.getCoreTablesService().findListByTableNames(tableList);
		    	for(CoreTables coreTables :tablesList)
		    	{
		    		String rwid = coreTables.getRWID();
		    		// existTableLst holds the RWIDs already queued, which keeps tableLst free of
		    		// repeats across all data sets.
		    		if(!existTableLst.contains(rwid))
		    		{
		    			tableLst.add(coreTables);
		    			existTableLst.add(rwid);
		    		}
		    		//加这些表对应的父模型
		    		String parents = coreTables.getSYS_PARENTS();
		    		// SYS_PARENTS is split on underscores. For example, "A_B" yields parents A and
		    		// B, and each is fetched by id unless it is already queued.
		    		String[] parentsList = parents.split("_");
		    		for(String parentid:parentsList)
		    		{
		    			if(!existTableLst.contains(parentid))
			    		{
		    				tableLst.add(VersionServiceHelper.getCoreTablesService().getEntity(parentid));
		    				existTableLst.add(parentid);
			    		}
		    		}
		    	}
		    }
		    //取更新字段设置里的表模型及其父模型
			List<Object> daoList = ((JSONObject)sqlDataSet).getJSONArray("dao");
			if(null!=daoList&&daoList.size()>0)
			{
				for(Object dao:daoList)
				{
					String tableid = ((JSONObject)dao).getString("tableId");
					// A dao table whose RWID is already queued is skipped, and its parents are not
					// looked at again here.
					if(!existTableLst.contains(tableid))
		    		{
						CoreTables coreTables = VersionServiceHelper.getCoreTablesService().getEntity(tableid);
						// An unknown tableId in the update settings aborts the scan with a message
						// naming the form and the data source.
						if(coreTables==null)
							throw new Exception(String.format("表单[%s]数据源[%s]更新设置内的表模型不存在",pageModelScaner.coreModelDesign.getOBJNAME(),
									((JSONObject)sqlDataSet).getString("name")));
	    				tableLst.add(coreTables);
	    				existTableLst.add(tableid);
	    				String parents = coreTables.getSYS_PARENTS();
			    		String[] parentsList = parents.split("_");
			    		for(String parentid:parentsList)
			    		{
			    			if(!existTableLst.contains(parentid))
				    		{
			    				tableLst.add(VersionServiceHelper.getCoreTablesService().getEntity(parentid));
			    				existTableLst.add(parentid);
				    		}
			    		}
		    		}
				}
			}
		}
		for(CoreTables tb:tableLst)
		{
			// Null entries in tableLst are passed over when the filter is set.
			if(tb==null)
				continue;
			// The condition 1>1 is false for every row, so each table model is exported with a
			// filter that selects no data rows.
			tb.setDataFilterCnd("1>1");
		}
		List<CoreTables> ts=pageModelScaner.getMenuResource().getTableModelData(tableLst);
		for(CoreTables t:ts)
			ret.add(new TableModelResource(pageModelScaner.verionResource.manager,t));
		return ret;
	}

}
