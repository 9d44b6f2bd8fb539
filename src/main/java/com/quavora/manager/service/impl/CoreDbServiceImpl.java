/*
 * Keeps physical database tables in step with table models stored through the CoreTables, column,
 * index and link mappers. Schema changes run as SQL arrays produced by sqlBuilderService and
 * executed as batches by sqlExecutor, while live-schema reads and counts go through jdbcTemplate.
 * Models come from three sources: the stored rows, JSON model files (with optional per-row
 * big-field text files) and, in reverse, the live database structure itself. Column, index and
 * link lists are cached in "tableCache" and evicted by the mutating methods. Several sync paths
 * depend on writing model rows before the DDL that reads them.
 */
package com.quavora.manager.service.impl;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.entity.CoreTablesColumn;
import com.quavora.manager.entity.CoreTablesIndex;
import com.quavora.manager.entity.CoreTablesLink;
import com.quavora.manager.exception.InvalidListSizeParamException;
import com.quavora.manager.exception.NotExistsColumnsForTableException;
import com.quavora.manager.mapper.CoreTablesColumnMapper;
import com.quavora.manager.mapper.CoreTablesIndexMapper;
import com.quavora.manager.mapper.CoreTablesLinkMapper;
import com.quavora.manager.mapper.CoreTablesMapper;
import com.quavora.manager.service.CoreDbService;
import com.quavora.manager.service.CoreSqlBuilderServiceImpl;
import com.quavora.manager.service.CoreTablesColumnService;
import com.quavora.manager.service.CoreTablesIndexService;
import com.quavora.manager.service.CoreTablesLinkService;
import com.quavora.manager.service.CoreTablesService;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.JarUtils;
import com.quavora.z1.core.util.SqlExecutor;
import com.quavora.z1.core.util.UtilServiceImpl;
import com.quavora.z1.core.util.serialize.Serializer;
import com.quavora.z1.core.util.serialize.imp.FastJsonSerializeImp;

import freemarker.core.ParseException;
import freemarker.template.MalformedTemplateNameException;
import freemarker.template.TemplateException;
import freemarker.template.TemplateNotFoundException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.Charsets;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameterValue;
import org.springframework.jdbc.core.support.SqlLobValue;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Public methods called through the Spring proxy run in a transaction that rolls back on any
 * Exception, checked ones included. The three cached readers store entries under a 'columns',
 * 'indexs' or 'links' prefix plus the table id, and each evict annotation below must use the same
 * prefix to clear the right entry.
 */
@CacheConfig(cacheNames = "tableCache")
@Transactional(rollbackFor = Exception.class)
@Service
public class CoreDbServiceImpl implements CoreDbService {
	private static Logger log=LoggerFactory.getLogger(CoreDbServiceImpl.class);
	/**大字段数据类型*/
	public static final String[] BIG_FIELD_DATA_TYPE=new String[]{"BLOB","TEXT"};
	/**
	 * Source of every DDL or query string run here; each builder returns an array, and the
	 * existence checks use only its first element.
	 */
	@Autowired
	CoreSqlBuilderServiceImpl sqlBuilderService;
	/**
	 * Used for reads (counts, live schema lookups, row dumps); schema changes go through
	 * sqlExecutor instead.
	 */
	@Autowired
	JdbcTemplate jdbcTemplate;
	@Autowired
	CoreTablesMapper coreTablesMapper;
	@Autowired
	CoreTablesColumnMapper coreTablesColumnMapper;
	@Autowired
	CoreTablesIndexMapper coreTablesIndexMapper;
	@Autowired
	CoreTablesLinkMapper coreTablesLinkMapper;
	@Autowired
	CoreTablesColumnService coreTablesColumnService;
	@Autowired
	CoreTablesIndexService coreTablesIndexService;
	@Autowired
	CoreTablesLinkService coreTablesLinkService;
	@Autowired
	CoreTablesService coreTablesService;
	@Autowired
	SqlExecutor sqlExecutor;
	@Override
	public CoreTables getTableById(String tbId) throws Exception {
		return coreTablesService.getEntity(tbId);
	}
	/**
	 * A cached list stays under 'columns'+tbId until an eviction with that key, or an allEntries
	 * eviction, clears it.
	 */
	@Override
	@Cacheable(key = "'columns'+#tbId")
	public List<CoreTablesColumn> getTableColumnsById(String tbId) throws Exception {
		List<CoreTablesColumn> columns= coreTablesColumnService.findColumnsByTableId(tbId);
		return columns;
	}
	@Override
	@Cacheable(key = "'indexs'+#tbId")
	public List<CoreTablesIndex> getTableIndexsById(String tbId) {
		return coreTablesIndexService.findIndexsByTableId(tbId);
	}
	@Override
	@Cacheable(key = "'links'+#tbId")
	public List<CoreTablesLink> getTableLinksById(String tbId) {
		return coreTablesLinkService.findTableLinksById(tbId);
	}
	@Override
	public CoreTablesColumn getTableColumnById(String columnId) {
		return coreTablesColumnMapper.selectByPrimaryKey(columnId);
	}
	@Override
	public CoreTablesIndex getTableIndexById(String indexId) {
		return coreTablesIndexMapper.selectByPrimaryKey(indexId);
	}

	@Override
	public CoreTablesLink getTableLinkById(String linkId) {
		return coreTablesLinkMapper.selectByPrimaryKey(linkId);
	}

	@Override
	public int[] initDataBase() throws IOException, TemplateException, NotExistsColumnsForTableException, SQLException {
		// The builder's initialisation statements are submitted as one batch, and the executor's
		// counts are returned unchanged.
		String[] sqls=sqlBuilderService.buildInitDataBaseSql();
		return sqlExecutor.execSqlBatchJdbc(sqls);
	}
	@Override
	public int [] createTable(CoreTables table, List<CoreTablesColumn> columns, List<CoreTablesIndex> indexs,
			List<CoreTablesLink> links) throws Exception {
		// An empty list is rejected before any SQL is built; a null list fails here with
		// NullPointerException.
		if(columns.size()==0) {
			throw new InvalidListSizeParamException("字段长度空无法创建表");
		}
		// Table, columns, indexes and links go into one statement array, so the whole definition
		// is submitted as a single batch.
		String [] sqls=sqlBuilderService.buildCreateTableSql(table,columns, indexs, links);
		return sqlExecutor.execSqlBatchJdbc(sqls);
	}

	@Override
	public int [] createDbTable(CoreTables table) throws Exception {
		//将表以及字段设置为已创建标识
		table.setMX_SHIFCJ((short)1);
		// The table row is written before any DDL runs; if createTable later throws, the exception
		// leaves this transactional method and triggers its rollback rule.
		coreTablesMapper.updateByPrimaryKeySelective(table);
		// Columns, indexes and links are re-read from the store rather than taken from the table
		// object, so the DDL reflects the stored model, each item first saved with its SHIFCJ
		// field set to 1.
		List<CoreTablesColumn> columns= coreTablesColumnService.findColumnsByTableId(table.getRWID());
		for (CoreTablesColumn col : columns) {
			col.setMXZD_SHIFCJ((short)1);
			coreTablesColumnMapper.updateByPrimaryKeySelective(col);
		}
		List<CoreTablesIndex> indexs= coreTablesIndexService.findIndexsByTableId(table.getRWID());
		for (CoreTablesIndex obj : indexs) {
			obj.setMXSY_SHIFCJ((short)1);
			coreTablesIndexMapper.updateByPrimaryKeySelective(obj);
		}
		List<CoreTablesLink> links= coreTablesLinkService.findTableLinksById(table.getRWID());
		for (CoreTablesLink obj : links) {
			obj.setMXYS_SHIFCJ((short)1);
			coreTablesLinkMapper.updateByPrimaryKeySelective(obj);
		}
		// With no stored columns this throws InvalidListSizeParamException after the flag updates
		// above have already been issued.
		return this.createTable(table,columns, indexs, links);
	}

	/**
	 * The whole tableCache is cleared before the drop runs (beforeInvocation), so the entries are
	 * gone even when the DROP fails.
	 */
	@Override
	@CacheEvict(allEntries=true,beforeInvocation=true)
	public int []  dropTable(CoreTables table) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException {
		String [] sqls=sqlBuilderService.buildDropTableSql(table);
		return sqlExecutor.execSqlBatchJdbc(sqls);
	}

	/**
	 * Only this table's 'columns' entry is evicted, before the body runs; its 'indexs' and 'links'
	 * entries stay cached.
	 */
	@Override
	@CacheEvict(key="'columns'+#table.getRWID()",beforeInvocation=true)
	public int []  innerDropColumns(CoreTables table, List<CoreTablesColumn> columns) throws Exception {
		// An empty list yields null rather than an empty array, as in the other list-taking
		// methods here.
		if(columns.size()==0) {
			return null;
		}
		// Indexes are looked up by the first column's table id, not by table.getRWID(), so every
		// column passed is taken to belong to that same table.
		List<CoreTablesIndex>  indexs= coreTablesIndexService.findIndexsByTableId(columns.get(0).getMXZD_TABLEID());
		for (CoreTablesColumn column : columns) {
			for (CoreTablesIndex index : indexs) {
				// Each column of the index column list is compared, ignoring case, so `ID` is not
				// blocked by an index on `USER_ID,NAME`.
				if(Arrays.stream(index.getMXSY_ZIDLB().split(",")).anyMatch(f -> f.trim().equalsIgnoreCase(column.getMXZD_BIANH()))) {
					// The first column used by any index aborts the whole call before any SQL is
					// built, so nothing is dropped partially. Example: dropping NAME while IX_1
					// lists "ID, NAME" throws, naming IX_1 and NAME. A null MXSY_ZIDLB on any
					// index throws NullPointerException in the check above.
					throw new Exception("索引["+index.getMXSY_BIANH()+"]依赖字段["+column.getMXZD_BIANH()+"],请先删除索引");
				}
			}
		}
		String [] sqls=sqlBuilderService.buildDropColumnSql(table, columns);
		return sqlExecutor.execSqlBatchJdbc(sqls);
	}
	@Override
	public int []  dropColumns(List<CoreTablesColumn> columns ) throws Exception {
		if(columns.size()==0) {
			return null;
		}
		// The owning table is read from the store using the first column's table id.
		CoreTables table=coreTablesMapper.selectByPrimaryKey(columns.get(0).getMXZD_TABLEID());
		// Calling through the CoreDbService bean looked up from Context, rather than this, lets a
		// proxy-based @CacheEvict on innerDropColumns take effect; a plain self-call bypasses
		// Spring's proxy.
		return Context.getInstance().getBean(CoreDbService.class).innerDropColumns(table, columns);
	}

	@Override
	@CacheEvict(key="'columns'+#table.getRWID()",beforeInvocation=true)
	public int []  innerAddColumns(CoreTables table, List<CoreTablesColumn> columns) throws Exception {
		if(columns.size()==0) {
			return null;
		}
		// Empty input already returned null above, so the builder always receives at least one
		// column.
		String [] sqls=sqlBuilderService.buildAddColumnsSql(table, columns);
		return sqlExecutor.execSqlBatchJdbc(sqls);
	}
	/**
	 * The whole cache is cleared after a successful return (beforeInvocation defaults to false),
	 * so a failing ALTER leaves cached entries untouched.
	 */
	@Override
	@CacheEvict(allEntries=true)
	public int [] addColumns(List<CoreTablesColumn> columns ) throws Exception {
		if(columns.size()==0) {
			return null;
		}
		CoreTables table=coreTablesMapper.selectByPrimaryKey(columns.get(0).getMXZD_TABLEID());
		// The self-call reaches innerAddColumns directly; this method's own allEntries eviction is
		// what clears the cache.
		return this.innerAddColumns(table, columns);
	}
	@Override
	@CacheEvict(key="'columns'+#table.getRWID()",beforeInvocation=true)
	public int [] updateColumn(CoreTables table, CoreTablesColumn oldColumn,CoreTablesColumn newColumn,List<modifyTypes> changeTypes) throws Exception {
		// Stays null when changeTypes holds no type, null-ability or comment change.
		int [] ret=null;
		// compareColumns reports a name difference as mftDataType, so renames also arrive on this
		// branch together with type and null-ability changes.
		if(changeTypes.contains(modifyTypes.mftDataType)|| changeTypes.contains(modifyTypes.mftNull)) {
			String [] sqls=sqlBuilderService.buildUpdateColumnSql(table, oldColumn, newColumn);
			ret=sqlExecutor.execSqlBatchJdbc(sqls);
		}
		// Comment changes run as a separate batch after the type batch. With [mftNull,
		// mftCommonts], both batches run and only the comment batch's counts are returned.
		if(changeTypes.contains(modifyTypes.mftCommonts)) {
			String[] sqls= sqlBuilderService.buildUpdateColumnCommentSql(table, oldColumn, newColumn);
			ret=sqlExecutor.execSqlBatchJdbc(sqls);
		}
		return ret;
	}
	@Override
	@CacheEvict(key = "'indexs'+#table.getRWID()",beforeInvocation=true)
	public int [] innerAddIndexs(CoreTables table, List<CoreTablesIndex> indexs) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException {
		if(indexs.size()==0) {
			return null;
		}
		String [] sqls=sqlBuilderService.buildCreateIndexsSql(table, indexs);
		return sqlExecutor.execSqlBatchJdbc(sqls);
	}
	@Override
	public int [] addIndexs(List<CoreTablesIndex> indexs) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException, InvalidListSizeParamException {
		if(indexs.size()==0) {
			return null;
		}
		// The table passed on is the one named by the first index's MXSY_TABLEID, whatever the
		// other indexes hold.
		CoreTables table=coreTablesMapper.selectByPrimaryKey(indexs.get(0).getMXSY_TABLEID());
		// Same proxied call as in dropColumns, so the 'indexs' eviction on innerAddIndexs applies.
		return Context.getInstance().getBean(CoreDbService.class).innerAddIndexs(table, indexs);
	}
	@Override
	@CacheEvict(key = "'indexs'+#table.getRWID()",beforeInvocation=true)
	public int [] updateIndexs(CoreTables table, List<CoreTablesIndex> indexs,List<CoreTablesIndex> oldIndexs) throws TemplateNotFoundException,
			MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException {
		// An empty new list returns null before anything is dropped, so the old indexes survive.
		if(indexs.size()==0) {
			return null;
		}
		// Old indexes are dropped before the new ones are created, which lets an index be
		// recreated under the same name. These are self-calls, so the eviction comes from this
		// method's own annotation with the same key.
		innerDropIndexs(table,oldIndexs);
		return innerAddIndexs(table,indexs);
	}
	@Override
	@CacheEvict(key = "'indexs'+#table.getRWID()",beforeInvocation=true)
	public int [] innerDropIndexs(CoreTables table, List<CoreTablesIndex> indexs) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException {
		if(indexs.size()==0) {
			return null;
		}
		String [] sqls=sqlBuilderService.buildDropIndexsSql(table, indexs);
		return sqlExecutor.execSqlBatchJdbc(sqls);
	}

	@Override
	public int [] dropIndexs(List<CoreTablesIndex> indexs) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException, InvalidListSizeParamException {
		if(indexs.size()==0) {
			return null;
		}
		CoreTables table=coreTablesMapper.selectByPrimaryKey(indexs.get(0).getMXSY_TABLEID());
		// Proxied like addIndexs, so the 'indexs' eviction on innerDropIndexs applies.
		return Context.getInstance().getBean(CoreDbService.class).innerDropIndexs(table, indexs);
	}
	@Override
	@CacheEvict(key = "'links'+#table.getRWID()",beforeInvocation=true)
	public int [] innerAddLinks(CoreTables table, List<CoreTablesLink> links) throws TemplateNotFoundException, MalformedTemplateNameException,ParseException, IOException, TemplateException, SQLException {
		if(links.size()==0) {
			return null;
		}
		String [] sqls=sqlBuilderService.buildCreateLinksSql(table, links);
		return sqlExecutor.execSqlBatchJdbc(sqls);
	}
	@Override
	public int [] addLinks(List<CoreTablesLink> links) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException {
		if(links.size()==0) {
			return null;
		}
		CoreTables table=coreTablesMapper.selectByPrimaryKey(links.get(0).getMXYS_TABLEID());
		// Resolves the table from the first link's MXYS_TABLEID and hands the whole list to
		// innerAddLinks on this instance.
		return this.innerAddLinks(table, links) ;
	}
	@Override
	@CacheEvict(key = "'links'+#table.getRWID()",beforeInvocation=true)
	public int [] updateLinks(CoreTables table, List<CoreTablesLink> links,List<CoreTablesLink> oldLinks) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException, InvalidListSizeParamException {
		if(links.size()==0) {
			return null;
		}
		// Old links are dropped first, then the new ones are created; an empty oldLinks list makes
		// innerDropLinks return null and only the creation runs.
		innerDropLinks(table,oldLinks);
		return innerAddLinks(table,links);
	}
	@Override
	@CacheEvict(key = "'links'+#table.getRWID()",beforeInvocation=true)
	public int [] innerDropLinks(CoreTables table, List<CoreTablesLink> links) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException {
		if(links.size()==0) {
			return null;
		}
		String [] sqls =sqlBuilderService.buildDropLinksSql(table, links) ;
		return sqlExecutor.execSqlBatchJdbc(sqls);
	}

	@Override
	public int [] dropLinks(List<CoreTablesLink> links) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException {
		if(links.size()==0) {
			return null;
		}
		CoreTables table=coreTablesMapper.selectByPrimaryKey(links.get(0).getMXYS_TABLEID());
		return this.innerDropLinks(table, links) ;
	}

	/**
	 * Evicts the entry keyed by the bare RWID, with no 'columns', 'indexs' or 'links' prefix, and
	 * only when RWID is non-null. The probe table built in getTableModelFromDataBaseStructure has
	 * no RWID, so nothing is evicted for it.
	 */
	@Override
	@CacheEvict(key = "#tb.getRWID()",beforeInvocation=true,condition = "#tb.getRWID() != null")
	public Boolean isTableExists(CoreTables tb) throws Exception {
		String [] sql=sqlBuilderService.buildTableCountSql(tb);
		// An empty array means the builder produced no statement; the check guards the sql[0]
		// access below.
		if(sql.length==0) {
			throw new Exception("生成sql错误");
		}
		Integer ret=jdbcTemplate.queryForObject(sql[0], Integer.class);
		// A null or non-positive count gives false: 0 gives false and 1 gives true. Spring's
		// queryForObject itself throws when the query returns no row.
		return ret==null||ret<=0?false:true;
	}
	@Override
	public Boolean isColumnExists(CoreTables tb,CoreTablesColumn column) throws Exception {
		String [] sql=sqlBuilderService.buildColumnCountSql(tb,column);
		if(sql.length==0) {
			throw new Exception("生成sql错误");
		}
		Integer ret=jdbcTemplate.queryForObject(sql[0], Integer.class);
		return ret==null||ret<=0?false:true;
	}
	@Override
	public Boolean isLinkExists(CoreTables tb, CoreTablesLink link) throws Exception {
		String [] sql=sqlBuilderService.buildLinkCountSql(tb,link);
		if(sql.length==0) {
			throw new Exception("生成sql错误");
		}
		Integer ret=jdbcTemplate.queryForObject(sql[0], Integer.class);
		return ret==null||ret<=0?false:true;
	}
	@Override
	public Boolean isIndexExists(CoreTables tb, CoreTablesIndex index) throws Exception {
		String [] sql=sqlBuilderService.buildIndexCountSql(tb,index);
		if(sql.length==0) {
			throw new Exception("生成sql错误");
		}
		Integer ret=jdbcTemplate.queryForObject(sql[0], Integer.class);
		return ret==null||ret<=0?false:true;
	}
	@Override
	public int getTableRecordCount(CoreTables tb) {
		// The MX_BIANH name is quoted first, so mixed-case or reserved names reach the database as
		// one identifier; a null count would throw when unboxed to int.
		return jdbcTemplate.queryForObject("SELECT COUNT(1) FROM "+quoteIdentifier(tb.getMX_BIANH()), Integer.class);
	}
	/**
	 * 按数据库的标识符规则对表名加引号
	 * */
	private String quoteIdentifier(final String name) {
		// Borrows a connection from the template only to read DatabaseMetaData; the template
		// releases it after the callback.
		return jdbcTemplate.execute(new ConnectionCallback<String>() {
			@Override
			public String doInConnection(Connection con) throws SQLException {
				DatabaseMetaData md = con.getMetaData();
				String q = md.getIdentifierQuoteString();
				// JDBC reports a single space when the driver does not support quoted identifiers,
				// and isBlank treats that as blank, so the name is then used unquoted.
				if (StringUtils.isBlank(q)) {
					return name;
				}
				// Quoted identifiers are case-sensitive, so the name is first folded the way the
				// database stores unquoted names. On a database that stores upper case,
				// core_tables becomes CORE_TABLES and still matches a table created without
				// quotes.
				String n = md.storesUpperCaseIdentifiers() ? name.toUpperCase()
						: (md.storesLowerCaseIdentifiers() ? name.toLowerCase() : name);
				// Any quote character inside the name is doubled: with q = " the name a"b becomes
				// "a""b".
				return q + n.replace(q, q + q) + q;
			}
		});
	}
	@Override
	public CoreTables getDBTable(String tableName) throws Exception{
		String sql = sqlBuilderService.buildFindTableByNameSql(tableName);
		// BeanPropertyRowMapper maps result columns onto CoreTables properties by name; when
		// several rows match only the first is used, and no row gives null.
		List<CoreTables> ret= jdbcTemplate.query(sql, new BeanPropertyRowMapper(CoreTables.class));
		if (ret.size()==0) {
			return null;
		} else {
			return ret.get(0);
		}
	}
	/**
	 *
	 * List转Map
	 * */
	private <K,V> Map<K,V> list2Map(List<V> list, String keyMethodName, Class<V> clazz){
		// Builds a map by calling the no-arg method keyMethodName on each element. A null or empty
		// list yields an empty map sized 16, and duplicate keys keep the last element. Any
		// reflection failure, including the getter throwing, becomes IllegalArgumentException
		// without the original cause.
		int size =(list==null||list.size()==0)?16:list.size();
		HashMap<K, V> map =new HashMap<K, V>(size);
		if(list!=null) {
			try {
				Method methodGetKey =clazz.getMethod(keyMethodName);
				for (int i = 0; i < list.size(); i++) {
					V value =list.get(i);
					K key = (K) methodGetKey.invoke(list.get(i));
					map.put(key, value);
				}
			} catch (Exception e) {
				throw new IllegalArgumentException("field can't match the key!");
			}

		}
		return map;
	}

	@Override
	public Map<String, CoreTablesColumn> getDBColumnMap(String tableName) throws Exception {
		// Keys are MXZD_BIANH exactly as the database query returns it, and HashMap lookups are
		// case-sensitive, so syncColumn finds a live column only when the model name matches that
		// case.
		return list2Map(getDBColumns(tableName),"getMXZD_BIANH",CoreTablesColumn.class);
	}

	@Override
	public List<CoreTablesColumn> getDBColumns(String tableName)  throws Exception{
		String sql = sqlBuilderService.buildFindColumnsByTableNameSql(tableName);
		List<CoreTablesColumn> dbColumns = jdbcTemplate.query(sql, new BeanPropertyRowMapper(CoreTablesColumn.class));
		return dbColumns;
	}

	@Override
	public Map<String,CoreTablesIndex> getDBIndexs(String tableName)  throws Exception{
		String sql = sqlBuilderService.buildFindIndexsByTableNameSql(tableName);
		List<CoreTablesIndex> indexs=jdbcTemplate.query(sql, new BeanPropertyRowMapper(CoreTablesIndex.class));
		// Primary key rows (ISPK equal to 1) are skipped, and rows sharing an index name are
		// folded into the first row's object. Rows (IX_A, C1) and (IX_A, C2) give IX_A with field
		// list "C1,C2", in query row order.
		Map<String,CoreTablesIndex > ret=new HashMap<String,CoreTablesIndex >(indexs.size());
		if(indexs.size()>0) {
			for (CoreTablesIndex index : indexs) {
				if(index.getISPK()!=null&&index.getISPK().equals(1)) {//去除主键索引
					continue;
				}
				CoreTablesIndex tmp=ret.get(index.getMXSY_BIANH());
				//同名索引的字段合并为一个字段列表
				if(null==tmp) {
					ret.put(index.getMXSY_BIANH(),index);
				}else {
					tmp.setMXSY_ZIDLB(tmp.getMXSY_ZIDLB()+","+index.getMXSY_ZIDLB());
				}
			}
		}
		// Clearing only empties the local list; the map keeps its own references to the index
		// objects.
		indexs.clear();
		return ret;
	}

	@Override
	public int[] updateTable(CoreTables newtable) throws Exception {
		// Catalogs have no table: they return null without any SQL.
		if(MX_TYPE_CATALOG.equals(newtable.getMX_BIAOLX())) {
			//目录没有物理表
			return null;
		}
		// The stored row is read before anything is written, so the builder can diff old against
		// new. syncModelFromJsonModel calls this before it overwrites that row.
		CoreTables table=coreTablesMapper.selectByPrimaryKey(newtable.getRWID());
		String [] sql=sqlBuilderService.buildUpdateTableSql(table, newtable);
		if(sql.length==0) {
			throw new Exception("生成sql错误");
		}
		return sqlExecutor.execSqlBatchJdbc(sql);
	}

	@Override
	public Boolean compareIndexs(CoreTablesIndex index, CoreTablesIndex dbindex) {
		// Both the uniqueness flag and the raw field list must match. The list is compared as a
		// string, so "A,B" against "B,A" or "A, B" counts as different and makes syncIndex drop
		// and recreate the index. A null MXSY_SHIFWY on the model index throws
		// NullPointerException.
		Boolean ret=index.getMXSY_SHIFWY().equals(dbindex.getMXSY_SHIFWY());
		ret=ret&&index.getMXSY_ZIDLB().equals(dbindex.getMXSY_ZIDLB());
		return ret;
	}

	/**
	 * Values of MX_BIAOLX; catalog entries (2) skip all physical table work in updateTable,
	 * syncTableByDBModel and syncTableByJsonModel.
	 */
	public static final  Short MX_TYPE_NORMAL=0;//表模型
	public static final  Short MX_TYPE_TREE=1;//树模型
	public static final  Short MX_TYPE_CATALOG=2;//目录

	/**
	 * Returns one marker per kind of difference between a model column and a live column, in the
	 * order null-ability, comment, type. Null MXZD_MINGC values on both inputs are replaced by ""
	 * in place, so the caller's objects change. The model type is expanded from the builder's data
	 * type map before the comparison, and a case-sensitive name difference is also reported as
	 * mftDataType.
	 */
	@Override
	public List<modifyTypes> compareColumns(CoreTablesColumn col, CoreTablesColumn dbCol)  throws Exception{
		Map<String, String> datatypes = sqlBuilderService.getDataTypes();
		List<modifyTypes> retLst=new ArrayList<modifyTypes>();
		Boolean ret = false;
		String coldtype = "";
		String zdlx = col.getMXZD_ZIDLX();
		ret=col.getMXZD_YUNXWK().equals(dbCol.getMXZD_YUNXWK());
		if(!ret){
			retLst.add(modifyTypes.mftNull);
			System.out.println(String.format("【%s】=》【%s】 为空不一致",col.getMXZD_BIANH(),col.getMXZD_BIANH()));
		}
		if(col.getMXZD_MINGC()==null){
			col.setMXZD_MINGC("");
		}
		if(dbCol.getMXZD_MINGC()==null){
			dbCol.setMXZD_MINGC("");
		}
		ret=ret&&col.getMXZD_MINGC().equals(dbCol.getMXZD_MINGC());
		if(!col.getMXZD_MINGC().equals(dbCol.getMXZD_MINGC())){
			retLst.add(modifyTypes.mftCommonts);
			System.out.println(String.format("【%s】=》【%s】 描述不一致 【%s】【%s】",col.getMXZD_BIANH(),col.getMXZD_BIANH(),col.getMXZD_MINGC(),dbCol.getMXZD_MINGC()));
		}
		// replaceAll substitutes every lower-case x in the template: a template ending in (x) with
		// MXZD_ZIDCD 50 ends in (50), and the result must equal the live type string exactly.
		if("STRING(X)".equals(zdlx)){
			coldtype = datatypes.get(zdlx);
			coldtype = coldtype.replaceAll("x", col.getMXZD_ZIDCD().toString());
		}else if("FLOAT(X)".equals(zdlx)){
			// FLOAT(X) fills the template from MXZD_XIAOSJD instead of the length; a null in
			// whichever field is used throws NullPointerException on toString.
			coldtype = datatypes.get(zdlx);
			coldtype = coldtype.replaceAll("x", col.getMXZD_XIAOSJD().toString());

		}else{
			// Types without a placeholder are taken from the map as they are; an unknown type
			// yields null, and the equals call below then throws.
			coldtype = datatypes.get(zdlx);
		}
		ret=ret&&coldtype.equals(dbCol.getMXZD_ZIDLX());
		if(!coldtype.equals(dbCol.getMXZD_ZIDLX()) || !col.getMXZD_BIANH().equals(dbCol.getMXZD_BIANH())){
			retLst.add(modifyTypes.mftDataType);
			System.out.println(String.format("【%s】=》【%s】 类型不一致 【%s】【%s】",col.getMXZD_BIANH(),dbCol.getMXZD_BIANH(),coldtype,dbCol.getMXZD_ZIDLX()));
		}
		return retLst;
	}

	@Override
	public void syncColumn(CoreTables tb,CoreTablesColumn col, Map<String, CoreTablesColumn> dbColumnsMap)  throws Exception{
		// The live column is first looked up under the model's current name.
		CoreTablesColumn dbColumn = dbColumnsMap.get(col.getMXZD_BIANH());
		if (!dbColumnsMap.containsKey(col.getMXZD_BIANH())) {//不存在该字段
			// 判断修改前的字段名是否存在，也有可能是修字段名
			CoreTablesColumn oldColumn = coreTablesColumnMapper.selectByPrimaryKey(col.getRWID());
			if(!dbColumnsMap.containsKey(oldColumn.getMXZD_BIANH())){ // 代表真的新增了字段
				// For a truly new column, a zero flag is set to 1 and persisted before the ALTER
				// runs.
				if(0 == col.getMXZD_SHIFCJ().shortValue()) {
					col.setMXZD_SHIFCJ((short)1);
					coreTablesColumnService.modifyFromSyncColumn(col);
				}
				// addColumns clears the whole cache once the column is added.
				addColumns(Arrays.asList(col));// 将字段bean纳入自动建表语句
				System.out.println(String.format("表 add【%s】=》【%s】 %s ",tb.getMX_BIANH(),col.getMXZD_BIANH(),col.getMXZD_ZIDLX()));
				return ;
			}
			// For a renamed column, the comparison runs against the live column under its old
			// name, so compareColumns reports the name change as mftDataType.
			dbColumn = dbColumnsMap.get(oldColumn.getMXZD_BIANH());
		}

		List<modifyTypes> changeTypes = compareColumns(col,dbColumn);
		if (changeTypes.size() > 0) {
			// A column whose flag is still 0 is saved through modifyFromSyncColumn before the
			// ALTER; the flag itself is left as it is.
			if(0 == col.getMXZD_SHIFCJ().shortValue()) {
				coreTablesColumnService.modifyFromSyncColumn(col);
			}
			// The live column is passed as the old column and the model column as the new one.
			updateColumn(tb,dbColumn, col, changeTypes);
			System.out.println(String.format("表update【%s】=》【%s】 ",tb.getMX_BIANH(),col.getMXZD_BIANH()));
			// When the renamed column was the table's key column, MX_ZHUJZD moves to the new name:
			// key ID renamed to RWID makes MX_ZHUJZD RWID.
			if (dbColumn.getMXZD_BIANH().equalsIgnoreCase(tb.getMX_ZHUJZD())
					&& !dbColumn.getMXZD_BIANH().equalsIgnoreCase(col.getMXZD_BIANH())) {
				tb.setMX_ZHUJZD(col.getMXZD_BIANH());
				coreTablesMapper.updateByPrimaryKeySelective(tb);
			}
		}
	}


	@Override
	public CoreTables syncTableByDBModel(CoreTables model) throws Exception{
		if(MX_TYPE_CATALOG.equals(model.getMX_BIAOLX())) {
			return model;//忽略目录
		}

		// A missing table is built in full by createDbTable, and the method returns without the
		// column and index pass.
		CoreTables dbtb=getDBTable(model.getMX_BIANH());
		if(null==dbtb){//如果数据库不存在创建表
			createDbTable(model);
			return model;
		}
		// Each stored column is compared against one live-column snapshot taken before the loop.
		// Live columns with no model column are left in place, and links are not touched.
		List<CoreTablesColumn> columns= coreTablesColumnService.findColumnsByTableId(model.getRWID());
		Map<String,CoreTablesColumn> dbColumnsMap=getDBColumnMap(model.getMX_BIANH());
		for (CoreTablesColumn col : columns) {
			syncColumn(model,col, dbColumnsMap);
		}
		// Indexes are synced after columns, so the columns they list already exist.
		syncIndex(model);
		return model;
	}

	@Override
	public CoreTables syncTableByJsonModel(CoreTables model, String bigFieldFilePath) throws Exception {
		// Catalog models are stored with flag 0 and no table. Other models go through metadata
		// insert, CREATE TABLE and then row inserts, in that order, since the rows need the table.
		if(MX_TYPE_CATALOG.equals(model.getMX_BIAOLX())) {
			model.setMX_SHIFCJ((short)0);
			coreTablesMapper.insert(model);
			return model;//忽略目录
		}
		insertModelFromJsonModel(model);
		// 根据字段建表创建表结构
		createTableFromJsonModel(model);
		// 根据数据行实体数据插入数据库
		insertRowFromJsonModelRows(model, bigFieldFilePath);
		return model;
	}

	@Override
	public void createTableFromJsonModel(CoreTables jsonModel)  throws Exception{
		// A null model, or one with no columns, creates nothing; a null column list throws
		// NullPointerException.
		if (null != jsonModel && jsonModel.getColumns().size() > 0) {
			createTable(jsonModel, jsonModel.getColumns(), jsonModel.getIndexs(), jsonModel.getLinks());
		}
	}

	@Override
	public void insertModelFromJsonModel(CoreTables jsonModel)  throws Exception{
		// Flags on the table and on every column, index and link are set to 1 before insert,
		// because syncTableByJsonModel creates the table from this same model right after. Null
		// lists throw NullPointerException in the loops.
		jsonModel.setMX_SHIFCJ((short)1);
		log.debug("insertModelFromJsonModel:"+jsonModel.getMX_BIANH());
		coreTablesMapper.insertSelective(jsonModel);

		for (CoreTablesColumn column : jsonModel.getColumns()) {
			column.setMXZD_SHIFCJ((short)1);
			coreTablesColumnMapper.insertSelective(column);
		}

		for (CoreTablesIndex index : jsonModel.getIndexs()) {
			index.setMXSY_SHIFCJ((short)1);
			coreTablesIndexMapper.insertSelective(index);
		}

		for (CoreTablesLink link : jsonModel.getLinks()) {
			link.setMXYS_SHIFCJ((short)1);
			coreTablesLinkMapper.insertSelective(link);
		}

	}
	/**
	 * The same expansion as in compareColumns, without the comparison: STRING(X) takes MXZD_ZIDCD,
	 * FLOAT(X) takes MXZD_XIAOSJD, other types are looked up unchanged, and a type unknown to the
	 * map returns null.
	 */
	private String convertZdlx2DBlx(CoreTablesColumn col, Map<String, String> datatypes){
		String coldtype = "";
		String zdlx = col.getMXZD_ZIDLX();
		if("STRING(X)".equals(zdlx)){
			coldtype = datatypes.get(zdlx);
			coldtype = coldtype.replaceAll("x", col.getMXZD_ZIDCD().toString());
		}else if("FLOAT(X)".equals(zdlx)){
			coldtype = datatypes.get(zdlx);
			coldtype = coldtype.replaceAll("x", col.getMXZD_XIAOSJD().toString());
		}else{
			coldtype = datatypes.get(zdlx);
		}
		return coldtype;
	}
	/**
	 * Unlike compareColumns, both sides are model columns and both types are expanded, so a length
	 * change on a STRING(X) column shows up as mftDataType. Null MXZD_MINGC values are replaced by
	 * "" on both inputs, and the assert lines run only when assertions are enabled with -ea.
	 */
	private List<modifyTypes> compareJsonColumns (CoreTablesColumn jsonCol, CoreTablesColumn modelCol)  throws Exception{
		Map<String, String> datatypes = sqlBuilderService.getDataTypes();
		List<modifyTypes> retLst=new ArrayList<modifyTypes>();
		Boolean ret = false;
		String jsonColZdlx = jsonCol.getMXZD_ZIDLX();
		String modelColZdlx = modelCol.getMXZD_ZIDLX();
		ret=jsonCol.getMXZD_YUNXWK().equals(modelCol.getMXZD_YUNXWK());
		if(!ret){
			retLst.add(modifyTypes.mftNull);
			System.out.println(String.format("【%s】=》【%s】 为空不一致",jsonCol.getMXZD_BIANH(),jsonCol.getMXZD_BIANH()));
		}
		if(jsonCol.getMXZD_MINGC()==null){
			jsonCol.setMXZD_MINGC("");
		}
		if(modelCol.getMXZD_MINGC()==null){
			modelCol.setMXZD_MINGC("");
		}
		ret=ret&&jsonCol.getMXZD_MINGC().equals(modelCol.getMXZD_MINGC());
		if(!jsonCol.getMXZD_MINGC().equals(modelCol.getMXZD_MINGC())){
			retLst.add(modifyTypes.mftCommonts);
			System.out.println(String.format("【%s】=》【%s】 描述不一致 【%s】【%s】",jsonCol.getMXZD_BIANH(),jsonCol.getMXZD_BIANH(),jsonCol.getMXZD_MINGC(),modelCol.getMXZD_MINGC()));
		}
		jsonColZdlx = convertZdlx2DBlx(jsonCol, datatypes);
		assert(StringUtils.isNotBlank(jsonColZdlx));
		modelColZdlx = convertZdlx2DBlx(modelCol, datatypes);
		assert(StringUtils.isNotBlank(modelColZdlx));

		if(!jsonColZdlx.equals(modelColZdlx) || !jsonCol.getMXZD_BIANH().equals(modelCol.getMXZD_BIANH())){
			retLst.add(modifyTypes.mftDataType);
			System.out.println(String.format("【%s】=》【%s】 类型不一致 【%s】【%s】",jsonCol.getMXZD_BIANH(),modelCol.getMXZD_BIANH(),jsonColZdlx,modelColZdlx));
		}

		return retLst;
	}

	/**
	 * Takes one of two paths. With no stored model, the JSON model is inserted, re-read by table
	 * name and aligned to the live database, and then its rows are upserted. Otherwise the
	 * physical table is altered from the stored and JSON table rows, the stored table row is
	 * overwritten, each JSON column is added or updated against the stored columns by RWID, and
	 * indexes then rows follow. Stored columns absent from the JSON are neither deleted nor
	 * dropped.
	 */
	@Override
	public void syncModelFromJsonModel(CoreTables jsonModel, String bigFieldFilePath) throws Exception {

		// 判断是否存在 数据库CORE_TABLES表中存在字段信息CORE_TABLE_COLUMN，索引信息 CORE_TABLE_INDEX
		CoreTables tableModel = coreTablesMapper.selectByPrimaryKey(jsonModel.getRWID());
		if(tableModel == null){
			// 在不存在表模型时，如果数据库中表存在，那么完善表和字段中的信息，如果不存在那么创建表结构及元数据信息
			insertModelFromJsonModel(jsonModel);
			// 根据CORE_TABLES获取数据库真实信息
			tableModel = coreTablesMapper.selectModelByTableName(jsonModel.getMX_BIANH());
			syncTableByDBModel(tableModel);
			insertOrUpdateRowFromJsonModelRows(jsonModel, bigFieldFilePath);
			return;
		}
		// CORE_TABLES信息更新
		this.updateTable(jsonModel);
		// updateTable has already read the old row and issued its SQL, so overwriting the stored
		// row now does not affect that diff.
		coreTablesMapper.updateByPrimaryKey(jsonModel);
		tableModel = coreTablesMapper.selectByPrimaryKey(jsonModel.getRWID());
		List<CoreTablesColumn> columns = coreTablesColumnService.findColumnsByTableId(tableModel.getRWID());
		// Guava's uniqueIndex throws IllegalArgumentException if two stored columns share an RWID.
		Map<String, CoreTablesColumn> rwidToColumnMaps = Maps.uniqueIndex(columns, new Function<CoreTablesColumn, String>() {
			@Override
			public String apply(CoreTablesColumn input) {
				return input.getRWID();
			}
		});

		// jsonModel中的字段在数据库中的处理，对于在表模型中没有的字段，将新增到CORE_TABLES_COLUMN表中，对于有的，则根据字段对比情况进行更新
		for(CoreTablesColumn jsonColumn : jsonModel.getColumns()){
			// JSON columns are matched to stored ones by RWID, so a column with a new RWID counts
			// as new even when its name already exists.
			CoreTablesColumn oldColumn = rwidToColumnMaps.get(jsonColumn.getRWID());
			if(oldColumn == null){
				jsonColumn.setMXZD_SHIFCJ((short)1);
				assert(StringUtils.isNotBlank(jsonColumn.getRWID()) && StringUtils.isNotBlank(jsonColumn.getMXZD_TABLEID()) && StringUtils.isNotBlank(jsonColumn.getMXZD_ZIDLX()));
				// New columns are stored with flag 1 and then added to the physical table;
				// addColumns clears the whole cache.
				coreTablesColumnMapper.insertSelective(jsonColumn);
				addColumns(Arrays.asList(jsonColumn));// 将字段bean纳入自动建表语句
				continue;
			}
			// 对比表结构字段和模型中字段差异
			// 获取字段是否修改过并获取修改过那些类型
			List<CoreDbService.modifyTypes> changeTypes = compareJsonColumns(oldColumn, jsonColumn);
			// Objects.equals treats two null lengths as equal; a length change alone, such as 50
			// to 100, is persisted below even when compareJsonColumns reports nothing.
			boolean issamecd = Objects.equals(oldColumn.getMXZD_ZIDCD(), jsonColumn.getMXZD_ZIDCD());
			if (changeTypes.size() > 0 || !issamecd) {
				jsonColumn.setMXZD_SHIFCJ((short)1);
				// 如果实体字段id，与数据库字段id相等那么直接更新，否则为更新字段更改字段id的情况删除已有数据重新插入
				if(StringUtils.equals(oldColumn.getRWID(), jsonColumn.getRWID())){
					coreTablesColumnMapper.updateByPrimaryKeySelective(jsonColumn);
				}else {
					coreTablesColumnMapper.deleteByPrimaryKey(oldColumn.getRWID());
					coreTablesColumnMapper.insertSelective(jsonColumn);
				}
			} else {
				//jsonColumn 字段信息不能在先关模型中修改,否则字段比较会出问题
				continue;
			}
			// The ALTER runs only when compareJsonColumns found a difference; a change seen only
			// through issamecd updates the stored row without any SQL.
			if (changeTypes.size() > 0) {
				updateColumn(tableModel,oldColumn, jsonColumn, changeTypes);
				System.out.println(String.format("表update【%s】=》【%s】 ",tableModel.getMX_BIANH(),jsonColumn.getMXZD_BIANH()));
			}
		}
		syncModelIndexFromJsonModel(jsonModel);
		insertOrUpdateRowFromJsonModelRows(jsonModel, bigFieldFilePath);
	}



	@Override
	public void syncModelFromJsonModel(File modelFile) throws Exception {
		// The File becomes a file: URL, so the big-field path derived in the URL overload starts
		// with file:.
		syncModelFromJsonModel(modelFile.toURI().toURL());
	}

	@Override
	public void syncModelFromJsonModel(URL url) throws Exception {
		Serializer serializer= this.getNewModelSerializer();
		String json= JarUtils.readFileContext(url, "UTF-8");
		// 获取bigfield批量放入的文件夹路径
		String bigFieldPath = url.toString().replace(".json", "_bigfield");
		CoreTables jsonModel=serializer.deserialize(json, CoreTables.class);
		// A null result, a missing RWID or a missing MX_BIANH each rejects the file before
		// anything is written.
		if (null == jsonModel) {
			throw new Exception("表模型["+url+"]的格式有误");
		}
		if (null==jsonModel.getRWID()||null==jsonModel.getMX_BIANH() ) {
			throw new Exception("表模型["+url+"]的格式有误");
		}
		this.syncModelFromJsonModel(jsonModel, bigFieldPath);
	}


	/**
	 * Each JSON index is compared with the live index of the same name, then added, or dropped and
	 * recreated. Its metadata is then inserted or updated by RWID with flag 1. Live indexes absent
	 * from the JSON stay in place.
	 */
	@Override
	public void syncModelIndexFromJsonModel(CoreTables table) throws Exception {
		if (null == table || null == table.getIndexs()) {
			return;
		}
		List<CoreTablesIndex> indexs=table.getIndexs();
		Map<String,CoreTablesIndex > dbIndexs=getDBIndexs(table.getMX_BIANH());
		for(CoreTablesIndex index: indexs) {
			CoreTablesIndex dbindex = dbIndexs.get(index.getMXSY_BIANH());
			if (null == dbindex) {
				addIndexs(Arrays.asList(index));
			} else {
				if (!compareIndexs(index, dbindex)) {
					// Goes through the looked-up bean, so the 'indexs' eviction on updateIndexs
					// applies.
					Context.getInstance().getBean(CoreDbService.class).updateIndexs(table,Arrays.asList(index),Arrays.asList(dbindex));
				}
			}
			// 查询已保存的索引模型，存在则更新，否则新增
			CoreTablesIndex oldIndex = coreTablesIndexMapper.selectByPrimaryKey(index.getRWID());
			// 设置是否已经同步到表中
			index.setMXSY_SHIFCJ((short)1);
			if(null == oldIndex){
				coreTablesIndexMapper.insertSelective(index);
			} else {
				coreTablesIndexMapper.updateByPrimaryKeySelective(index);
			}
		}
	}


	/**
	 * Each row must be a Map. The "tbId" key is added to the model's own row maps, and big-field
	 * columns are replaced by LOB values read from files before the insert.
	 */
	@Override
	public void insertRowFromJsonModelRows(CoreTables jsonModel, String bigfieldFilePath) throws Exception {
		Map<String,String> bigFieldMap = getBigFieldColumnNames(jsonModel.getColumns());

		for (Object row : jsonModel.getRows()) {
			Map<String, Object> rowMap = (Map) row;
			rowMap.put("tbId", jsonModel.getRWID());
			// 执行sql之前，处理大字段列
			if(StringUtils.isNotBlank(bigfieldFilePath) && null != bigFieldMap && bigFieldMap.size() > 0){
				beforeUpdateOrInsertHandleBigField(bigfieldFilePath, jsonModel.getMX_ZHUJZD(), bigFieldMap, rowMap);
			}
			sqlBuilderService.entityInsert(jsonModel, jsonModel.getColumns(), rowMap);
		}

	}

	/**
	 * Looks up the existing row by the key column MX_ZHUJZD before big-field values are loaded. A
	 * hit updates the row. A miss inserts only when checkforUindex finds no row clashing on a
	 * unique index, and a clashing row is skipped without any error.
	 */
	@Override
	public void insertOrUpdateRowFromJsonModelRows(CoreTables jsonModel, String bigfieldFilePath) throws Exception {
		Map<String,String> bigFieldMap = getBigFieldColumnNames(jsonModel.getColumns());
		for (Object row : jsonModel.getRows()) {
			Map<String, Object> rowMap = (Map) row;
			rowMap.put("tbId", jsonModel.getRWID());
			Object entity = sqlBuilderService.entityQueryById(jsonModel.getMX_BIANH(),jsonModel.getMX_ZHUJZD(),rowMap.get(jsonModel.getMX_ZHUJZD()));
			// 执行sql之前，处理大字段列
			if(StringUtils.isNotBlank(bigfieldFilePath) && null != bigFieldMap && bigFieldMap.size() > 0){
				beforeUpdateOrInsertHandleBigField(bigfieldFilePath, jsonModel.getMX_ZHUJZD(), bigFieldMap, rowMap);
			}
			if(null != entity){
				//update
				sqlBuilderService.entityUpdate(jsonModel, jsonModel.getColumns(), rowMap);
			}else{
				//insert
				//根据索引判断是否可以插入，唯一索引
				boolean canupdate = checkforUindex(jsonModel, jsonModel.getColumns(), rowMap);
				if(canupdate)
					sqlBuilderService.entityInsert(jsonModel, jsonModel.getColumns(), rowMap);
			}

		}
	}

	/**
	 * @param jsonModel
	 * @param columns
	 * @param rowMap
	 * @return boolean true可以插入
	 */
	private boolean checkforUindex(CoreTables jsonModel, List<CoreTablesColumn> columns, Map<String, Object> rowMap) {
		// For each index with MXSY_SHIFWY equal to 1, builds an AND condition over the listed
		// fields that have a non-empty row value, then queries for a match; any match returns
		// false. A null MXSY_SHIFWY throws on unboxing. Field names are used exactly as split from
		// MXSY_ZIDLB, with no trimming.
		List<CoreTablesIndex> indexs = jsonModel.getIndexs();
		for (CoreTablesIndex coreTablesIndex : indexs) {
			if(coreTablesIndex.getMXSY_SHIFWY() == 1){
				String fieldName = coreTablesIndex.getMXSY_ZIDLB();
				String condition="";
				String [] fieldNames=fieldName.split(",");
				for(String tempfield: fieldNames) {
					Object fieldValue = rowMap.get(tempfield);
					if(!com.quavora.z1.core.util.StringUtils.isEmpty(fieldValue)) {
						condition = condition + tempfield +" = :"+tempfield+" and ";
					}
				}
				// 唯一索引字段都没有值时无需检查
				if(condition.isEmpty()) {
					continue;
				}

				// Cuts the trailing "and " (4 characters): "CODE = :CODE and NAME = :NAME and "
				// becomes "CODE = :CODE and NAME = :NAME ".
				condition = condition.substring(0,condition.length()-4);
				String sql = sqlBuilderService.buildSelectSql(jsonModel, condition);
				// rowMap goes along with the SQL so its values can fill the :field placeholders.
				List<LinkedHashMap<String, Object>> dataList = sqlExecutor.selectJdbc(sql,rowMap);
				if(dataList.size()>0)
					return false;
			}
		}
		return true;
	}

	/**
	 * 进行更新和插入前的准备工作，如果存在大字段文件的情况下，获取txt中的内容
	 * @param bigfieldFilePath
	 * @param pkName
	 * @param bigFieldMap
	 * @param rowMap
	 */
	private void beforeUpdateOrInsertHandleBigField(String bigfieldFilePath, String pkName,
			Map<String, String> bigFieldMap,
			Map<String, Object> rowMap) throws Exception {
		// Replaces each big-field value in the row with the content of a text file named after the
		// row key and the column, from a jar, a file: URL or a plain directory.
		if (null != bigFieldMap && bigFieldMap.size() > 0) {
			// Without a key value no file name can be formed, so the row keeps its JSON values.
			Object pkObj = rowMap.get(pkName);
			if (null == pkObj) {
				log.debug("不存在主键字段【{}】的值", pkName);
				return;
			}
			String rwid = String.valueOf(pkObj);
			// Files are grouped by the first two characters of the key: key ab12cd and column
			// CONTENT give <folder>/ab/ab12cd_CONTENT.txt, while a key of one or two characters is
			// used whole as the subfolder.
			String subBigFieldFileDir = rwid.length() > 2 ? rwid.substring(0, 2) : rwid;
			for (Map.Entry<String, String> entry : bigFieldMap.entrySet()) {
				String columnName = entry.getKey();
				String bigFieldType = entry.getValue();
				// jar包内的路径则从jar中读取文件
				if(bigfieldFilePath.startsWith("jar:")){
					String fullFileName = (bigfieldFilePath.endsWith("/")?bigfieldFilePath:bigfieldFilePath+"/")
							+subBigFieldFileDir
							+"/"+rwid+"_"+columnName+".txt";
					readBigFieldContentFromJar(fullFileName, columnName, bigFieldType, rowMap);
				}else if(bigfieldFilePath.startsWith("file:")){
					// file协议的路径转为本地文件读取
					String fullFileName = (bigfieldFilePath.endsWith("/")?bigfieldFilePath:bigfieldFilePath+"/")
							+subBigFieldFileDir
							+"/"+rwid+"_"+columnName+".txt";
					// A file: URL with characters not allowed in a URI, such as an unencoded
					// space, makes toURI throw URISyntaxException, which propagates.
					URL url = new URL(fullFileName);
					File file = new File(url.toURI());
					if(file.exists() && file.isFile()){
						readBigFieldContentFromFile(file, columnName, bigFieldType, rowMap);
					}else{
						// A missing file is only logged, leaving the value from the JSON row in
						// place.
						log.debug("大字段文件不存在或不是一个文件：{}", fullFileName);
					}
				}else{
					// 从普通文件目录中获取文件
					String fullFileName = (bigfieldFilePath.endsWith(FileUitls.SEPARATOR)?bigfieldFilePath:bigfieldFilePath+FileUitls.SEPARATOR)
							+subBigFieldFileDir
							+FileUitls.SEPARATOR+rwid+"_"+columnName+".txt";
					File file = new File(fullFileName);
					if(file.exists() && file.isFile()){
						readBigFieldContentFromFile(file, columnName, bigFieldType, rowMap);
					}else{
						log.debug("大字段文件不存在或不是一个文件：{}", fullFileName);
					}
				}
			}
		}
	}

	/**
	 * 从真实文件路径中读取大字段txt文件中的内容
	 * @param file
	 * @param columnName
	 * @param bigFieldType
	 * @param rowMap
	 * @throws IOException
	 */
	private void readBigFieldContentFromFile(File file,
			String columnName,
			String bigFieldType,
			Map<String, Object> rowMap) throws Exception {
		// BLOB columns, matched ignoring case, get the raw bytes; everything else is decoded as
		// UTF-8 text. Either way the row value becomes a typed LOB parameter that replaces the
		// JSON value.
		SqlLobValue slqLobValue = null;
		String blobName="BLOB";
		if (blobName.equalsIgnoreCase(bigFieldType)) {
			slqLobValue = new SqlLobValue(FileUtils.readFileToByteArray(file));
			rowMap.put(columnName, new SqlParameterValue(Types.BLOB, slqLobValue));
		} else {
			Reader reader = null;
			BufferedReader bufferReader = null;
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				reader = new InputStreamReader(inputStream, Charsets.UTF_8);
				bufferReader = new BufferedReader(reader);
				slqLobValue = new SqlLobValue(IOUtils.toString(bufferReader));
				rowMap.put(columnName, new SqlParameterValue(Types.CLOB, slqLobValue));

			}  finally{
				// The separate closes also cover a construction that failed part-way, for example
				// a reader never created after the stream had opened.
				if(null != bufferReader){
					bufferReader.close();
				}
				if(null != reader){
					reader.close();
				}
				if(null != inputStream){
					inputStream.close();
				}
			}
		}
	}

	/**
	 * 从jar包中读取大字段txt文件中的内容
	 * @param filePath
	 * @param columnName
	 * @param bigFieldType
	 * @param rowMap
	 * @throws IOException
	 */
	private void readBigFieldContentFromJar(String filePath,
			String columnName,
			String bigFieldType,
			Map<String, Object> rowMap) throws Exception {
		// Here "BLOB" is matched case-sensitively, unlike in the file reader, and text is decoded
		// as UTF-8. A missing entry surfaces as FileNotFoundException and is only logged; any
		// other failure, including a non-jar URL failing the cast, is rethrown.
		InputStream in = null;
		try {
			URL bigFieldUrl = new URL(filePath);
			URLConnection urlcon = bigFieldUrl.openConnection();
			JarURLConnection jarConnection = (JarURLConnection) urlcon;
			in = jarConnection.getInputStream();
			String blobName="BLOB";
			SqlLobValue slqLobValue = null;
			if(blobName.equals(bigFieldType)) {
				byte[] bytes = IOUtils.toByteArray(in);
				slqLobValue = new SqlLobValue(bytes);
				rowMap.put(columnName, new SqlParameterValue(Types.BLOB, slqLobValue));
			} else {
				String content = IOUtils.toString(in, "utf-8");
				slqLobValue = new SqlLobValue(content);
				rowMap.put(columnName, new SqlParameterValue(Types.CLOB, slqLobValue));
			}
		} catch (Exception e) {
			if(e instanceof FileNotFoundException){
				log.debug("大字段文件不存在或不是一个文件：{}", filePath);
			}else{
				throw e;
			}
		}finally {
			if (null != in) {
				in.close();
			}
		}
	}

	/**
	 * Runs the same add-or-recreate pass as syncModelIndexFromJsonModel, but driven by the stored
	 * indexes and without writing index metadata; live indexes unknown to the model stay in place.
	 */
	@Override
	public void syncIndex(CoreTables tb) throws Exception {
		List<CoreTablesIndex>  indexs= coreTablesIndexService.findIndexsByTableId(tb.getRWID());
		Map<String,CoreTablesIndex> dbIndexs=getDBIndexs(tb.getMX_BIANH());
		for(CoreTablesIndex index: indexs) {
			CoreTablesIndex dbindex=dbIndexs.get(index.getMXSY_BIANH());
			if(null==dbindex) {
				addIndexs(Arrays.asList(index));
			}else {
				if(!compareIndexs(index,dbindex)) {
					Context.getInstance().getBean(CoreDbService.class).updateIndexs(tb,Arrays.asList(index),Arrays.asList(dbindex));
				}
			}
		}
	}
	/**
	 * One flag on this service instance, shared by every caller;
	 * getTableModelFromDataBaseStructure raises it for as long as it runs.
	 */
	private Boolean isInitSystem=false;
	@Override
	public Boolean getInitSystem() {
		return isInitSystem;
	}
	@Override
	public void setInitSystem(Boolean isInit) {
		isInitSystem=isInit;
	}
	@Override
	public Serializer getNewModelSerializer() {
		// Each call builds a new serializer whose date pattern is yyyy-MM-dd HH:mm:ss.
		return new FastJsonSerializeImp("yyyy-MM-dd HH:mm:ss");
	}


	@Override
	public List<String> getAllTable(String condition) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException {
		// Only the first built statement is run, and the first column of each result row is taken
		// as a table name.
		String [] sql=sqlBuilderService.buildAllTableSql(condition);
		List<String> ret=jdbcTemplate.query(sql[0],new RowMapper<String>() {
			@Override
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(1);
			}
		});
		return ret;
	}

	/**
	 * Returns the first model column whose name matches ignoring case, or null.
	 */
	private CoreTablesColumn findColumnModel(List<CoreTablesColumn> columnModels,String columnName) {
		for(CoreTablesColumn col:columnModels) {
			if(columnName.equalsIgnoreCase(col.getMXZD_BIANH())) {
				return col;
			}
		}
		return null;
	}
	@Override
	public List<CoreTables> getTableModelFromDataBaseStructure(String condition) throws Exception {
		// The flag is set before any work and cleared in finally, so it drops back even when an
		// exception escapes.
		setInitSystem(true);
		try {
			List<String> tableNames = this.getAllTable(condition);
			List<CoreTables> ret = new ArrayList<CoreTables>();
			CoreTables coreTablesTb = new CoreTables();
			coreTablesTb.setMX_BIANH("CORE_TABLES");
			// The probe object holds only a table name, so isTableExists evicts nothing for it;
			// stored models are consulted only when the CORE_TABLES table exists.
			Boolean coreTableExists = this.isTableExists(coreTablesTb);

			for (String tableName : tableNames) {
				CoreTables table = getDBTable(tableName);
				CoreTables tableModel = null;
				if(coreTableExists){
					tableModel = coreTablesMapper.selectModelByTableName(tableName);
				}
				if(null != tableModel){
					// Spring's copyProperties copies from the stored model into the table read
					// from the database, overwriting every matching property, nulls included.
					BeanUtils.copyProperties(tableModel, table);
				}else {
					// Tables without a stored model get a fresh UUID on every call.
					table.setRWID(UtilServiceImpl.getUUID());
				}
				List<CoreTablesColumn> columns = getDBColumns(tableName);
				// Database types are converted before stored column models overwrite matching
				// columns, so stored columns keep their own types.
				dataTypeConvert(table, columns);
				// 已有字段模型时用字段模型的信息覆盖数据库字段信息
				List<CoreTablesColumn> columnModels = coreTablesColumnService.findColumnsByTableId(table.getRWID());
				for(CoreTablesColumn col:columns) {
					CoreTablesColumn colModel = findColumnModel(columnModels, col.getMXZD_BIANH());
					if(colModel!=null) {
						BeanUtils.copyProperties(colModel, col);
					}
				}
				table.setColumns(columns);

				Map<String, CoreTablesIndex> indexs = this.getDBIndexs(tableName);
				List<CoreTablesIndex> indexLst = mapValue2List(indexs);
				for(CoreTablesIndex indx:indexLst) {
					// Index ids are regenerated on every call, even for tables with a stored
					// model, and creator and time are set to fixed values.
					indx.setRWID(UtilServiceImpl.getUUID());
					indx.setMXSY_TABLEID(table.getRWID());
					indx.setSYS_CREATOR("admin");
					indx.setSYS_CREATETIME(new Date());
				}
				table.setIndexs(indexLst);

				// Every row of each table is loaded into memory and attached to the model.
				List<Map<String, Object>> rows = jdbcTemplate.queryForList("SELECT * FROM " + tableName);
				table.setRows(rows);
				ret.add(table);
			}

			return ret;
		}finally {
			setInitSystem(false);
		}
	}

	@Override
	public Map<String, String> getBigFieldColumnNames(List<CoreTablesColumn> columns) {
		// A null or empty list returns an empty map. Each column whose type is exactly BLOB or
		// TEXT, as listed in BIG_FIELD_DATA_TYPE and compared case-sensitively, maps its name to
		// that type.
		Map<String,String> bigFieldList = new HashMap<String, String>(16);
		if(null != columns && columns.size() > 0){
			int len = columns.size();
			List<String> bigFields = Arrays.asList(BIG_FIELD_DATA_TYPE);
			for(int i = 0; i < len; i++){
				CoreTablesColumn col = columns.get(i);
				String fieldType = col.getMXZD_ZIDLX();
				if(bigFields.contains(fieldType)){
					// Big-field map keys are the column names as written, as in the exported file
					// names and the row's keys.
					bigFieldList.put(col.getMXZD_BIANH(), fieldType);
				}
			}
			return bigFieldList;
		}
		return bigFieldList;
	}
	/**
	 * Copies the map's values into a list in iteration order, which is unspecified for a HashMap.
	 */
	private List mapValue2List(Map map) {
		List list=new ArrayList();
		Iterator iter=map.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry entry=(Map.Entry)iter.next();
			list.add(entry.getValue());
		}
		return list;

	}
	/**
	 * Does a reverse lookup, returning the first key whose value equals the given one, or null.
	 * When several keys share a value, iteration order decides which key wins, and a null value
	 * stored in the map throws NullPointerException.
	 */
	private Object getKeyRetFirstKey(Map map,Object value) {
		for (Object key : map.keySet()) {
			if(map.get(key).equals(value))
				return key;
		}
		return null;
	}
	/**
	 * Exact, case-sensitive names checked by extDataTypeConvert after its substring checks.
	 */
	private final List<String> EXT_INTEGER=Lists.newArrayList("BIT","BYTE","LONG","SMALLINT","BIGINT","TINYINT");
	private final List<String> EXT_NUMBER=Lists.newArrayList("NUMERIC","FLOAT","MONEY");
	private final List<String> EXT_DATETIME=Lists.newArrayList("SMALLDATETIME");
	private final List<String> EXT_BINARY=Lists.newArrayList("BINARY", "VARBINARY");

	/**
	 * Turns live column rows into model columns in place. Each column gets the table id, and a
	 * missing RWID, creation time or creator is filled in. The key column, an exact name match
	 * with MX_ZHUJZD, becomes type PK with MXZD_SHIFWY 1; every other column gets MXZD_SHIFWY 0
	 * and a model type.
	 */
	private void dataTypeConvert(CoreTables table, List<CoreTablesColumn> columns) throws Exception {
		// 获取数据类型初始化的数据值
		Map<String, String> dataTypes =sqlBuilderService.getDataTypes();
		for (CoreTablesColumn column : columns) {
			column.setMXZD_TABLEID(table.getRWID());
			if(StringUtils.isBlank(column.getRWID()))
				column.setRWID(UtilServiceImpl.getUUID());
			if(null==column.getSYS_CREATETIME())
				column.setSYS_CREATETIME(new Date());
			if(StringUtils.isBlank(column.getSYS_CREATOR()))
				column.setSYS_CREATOR("ADMIN");
			if(table.getMX_ZHUJZD()!=null&&table.getMX_ZHUJZD().equals(column.getMXZD_BIANH())){
				column.setMXZD_ZIDLX("PK");
				column.setMXZD_SHIFWY((short)1);
				continue;
			}else {
				column.setMXZD_SHIFWY((short)0);
			}
			//判断是否是dataTypes中的数据类型
			String types = (String)getKeyRetFirstKey(dataTypes,column.getMXZD_ZIDLX());
			// A live type maps back to its model key only when it equals a data-type map value
			// exactly; a type that matches none falls through to extDataTypeConvert.
			if(StringUtils.isNotBlank(types)){
				//dataTypes中的数据类型
				column.setMXZD_ZIDLX(types);
			}else {
				String extDataType = extDataTypeConvert(column.getMXZD_ZIDLX());
				//在dataTypes中通过关键字判断数据类型
				column.setMXZD_ZIDLX(extDataType);
			}
		}

	}

	/**
	 * Substring checks come first, so VARCHAR2 or NVARCHAR map to STRING(X), and NUMBER(10) or
	 * DECIMAL(10,2) map to FLOAT(X). The lists then need an exact name, so SMALLINT becomes
	 * INTEGER and VARBINARY becomes BLOB. Anything else, such as CLOB, is returned unchanged, and
	 * a null type throws NullPointerException.
	 */
	private String extDataTypeConvert(String columnType) throws Exception {
		String type = columnType;
		String dbStringName = "VARCHAR";
		String dbNumberName ="NUMBER";
		String dbfloatName ="DECIMAL";
		if(columnType.contains(dbStringName)){
			type = "STRING(X)";
		}else if(columnType.contains(dbNumberName)||columnType.contains(dbfloatName)){
			type = "FLOAT(X)";
		}else if(EXT_INTEGER.contains(columnType)) {
			type = "INTEGER";
		}else if(EXT_NUMBER.contains(columnType)) {
			type = "FLOAT(X)";
		}else if(EXT_DATETIME.contains(columnType)) {
			type = "DATETIME";
		}else if(EXT_BINARY.contains(columnType)) {
			type = "BLOB";
		}
		return type;
	}

	/**
	 * Equal types, ignoring case, pass. Otherwise a change touching BLOB or TEXT on either side is
	 * refused when the reported database type is oracle or dm. Elsewhere it is allowed only from
	 * PK or a STRING type to TEXT, so STRING(X) to TEXT returns true and TEXT to STRING(X) throws.
	 * Changes not touching big-field types return true. A null type on either side throws
	 * NullPointerException at toUpperCase.
	 */
	@Override
	public boolean beforeModifyColumnCheckBigFieldType(CoreTablesColumn oldColumn, CoreTablesColumn newColumn) throws Exception {
		if(null != oldColumn.getMXZD_ZIDLX() && null != newColumn.getMXZD_ZIDLX() &&
				StringUtils.equalsIgnoreCase(oldColumn.getMXZD_ZIDLX(), newColumn.getMXZD_ZIDLX())){
			return true;
		}else{
			String oldColumnType = oldColumn.getMXZD_ZIDLX().toUpperCase();
			String newColumnType = newColumn.getMXZD_ZIDLX().toUpperCase();
			// 只有涉及大字段类型时才需要检查
			if(("BLOB".equalsIgnoreCase(oldColumnType) || "TEXT".equalsIgnoreCase(oldColumnType)) || 
					("BLOB".equalsIgnoreCase(newColumnType) || "TEXT".equalsIgnoreCase(newColumnType))){
				String dbType = Context.getInstance().utilService.getDBType();
				// oracle和dm数据库不允许修改大字段类型
				if("oracle".equalsIgnoreCase(dbType) || "dm".equalsIgnoreCase(dbType)){
					log.error("{}数据库不支持将{}字段类型修改为{}类型", dbType, oldColumnType, newColumnType);
					throw new Exception("修改字段类型失败：不支持将字段类型【"+oldColumnType+"】修改为【"+newColumnType+"】");
				}else{
					boolean isConvertible = ("PK".equalsIgnoreCase(oldColumnType) || oldColumnType.contains("STRING")) && newColumnType.equalsIgnoreCase("TEXT");
					if(isConvertible){
						// PK或STRING 可以改为TEXT
						return true;
					}else{
						log.error("{}数据库不支持将{}字段类型修改为{}类型", dbType, oldColumnType, newColumnType);
						throw new Exception("修改字段类型失败：不支持将字段类型【"+oldColumnType+"】修改为【"+newColumnType+"】");
					}
				}
			}else{
				return true;
			}
		}
	}

	/**
	 * Requires the table model to exist; a table not yet present in the database passes without
	 * further checks. A rename, compared ignoring case, is refused when the table already holds
	 * rows and the old column's MXZD_SHIFCJ is 1. So NAME to name passes, while NAME to TITLE on a
	 * table with 3 rows throws.
	 */
	@Override
	public void beforeModifyColumnCheck(CoreTablesColumn oldColumn, CoreTablesColumn newColumn) throws Exception {
		int nRecordCount = 0;
		CoreTables tb=coreTablesMapper.selectByPrimaryKey(oldColumn.getMXZD_TABLEID());
		if(null == tb){
			throw new Exception("修改失败：无法获取表模型的信息,tableId = " + oldColumn.getMXZD_TABLEID());
		}
		// 表不存在时直接跳过
		boolean tableExist = isTableExists(tb);
		if(!tableExist){
			return;
		}
		// 统计表数据总量, 该表已经存在，判断已存的数据量是否为零
		nRecordCount = getTableRecordCount(tb);
		if(!StringUtils.equalsIgnoreCase(oldColumn.getMXZD_BIANH(), newColumn.getMXZD_BIANH()) 
				&& nRecordCount > 0 && oldColumn.getMXZD_SHIFCJ() == 1){// 数据表中已经存在数据，不允许重命名
			throw new Exception("表【"+tb.getMX_BIANH()+"】中存在数据，不允许对列【"+oldColumn.getMXZD_BIANH()+"】重命名");
		}else if(oldColumn.getMXZD_SHIFCJ() == 1){
		}
	}

	/*
	 * 判断字段类型是否允许改变
	 * */
	private void checkFieldTypeModify(CoreTablesColumn oldColumn, CoreTablesColumn newColumn, int nRecordCount) throws Exception{
		// Types outside the database type map are first run through extDataTypeConvert. Both
		// STRING, both FLOAT, INTEGER to FLOAT, or identical types count as compatible; any other
		// change is refused once the table has rows and allowed on an empty table.
		String oldColumnType = oldColumn.getMXZD_ZIDLX();
		String newColumnType = newColumn.getMXZD_ZIDLX();
		Map<String,String> dataTypes = sqlBuilderService.getDataBaseDataTypes();
		// 不在数据库类型中的按扩展类型转换
		if(!dataTypes.containsKey(oldColumnType)){
			oldColumnType = extDataTypeConvert(oldColumnType);
		}
		if(!dataTypes.containsKey(newColumnType)){
			newColumnType = extDataTypeConvert(newColumnType);
		}
		// 字段类型相同
		boolean isSame = ((oldColumnType.startsWith("STRING") && newColumnType.startsWith("STRING")) || 
				(oldColumnType.startsWith("FLOAT") && newColumnType.startsWith("FLOAT")) || 
				(oldColumnType.startsWith("INTEGER") && newColumnType.startsWith("FLOAT")) || 
				oldColumnType.equals(newColumnType));
		if(isSame){
			String dbStringName = "VARCHAR";
			String dbFloatName = "FLOAT";
			if(oldColumnType.startsWith(dbStringName)){
				checkFieldTypeLength(oldColumn, newColumn);
			}else if(oldColumnType.startsWith(dbFloatName)){
				checkFieldTypePrecision(oldColumn, newColumn);
			}
			return;
		}else if(!isSame){
			if(nRecordCount > 0){
				// 已存在数据，不允许进行字段变化
				throw new Exception("表中存在数据，不允许将字段类型【"+oldColumn.getMXZD_ZIDLX()+"】修改为【"+newColumn.getMXZD_ZIDLX()+"】");
			}else{
				// 不存在数据允许修改字段
				return;
			}
		}
	}

	/*
	 * 字符串类型修改的字段长度
	 * */
	private void checkFieldTypeLength(CoreTablesColumn oldColumn, CoreTablesColumn newColumn) throws Exception{
		// Missing or zero lengths are read from the type text, where the lookaround pattern takes
		// the digits inside the first (n). VARCHAR(200) gives 200, while templates holding (X) or
		// (x), or text like DECIMAL(10,2), leave 0. A shorter length, such as 200 to 100, or any
		// length above 4000 then throws.
		Long oldColumnLen = oldColumn.getMXZD_ZIDCD();
		Long newColumnLen = newColumn.getMXZD_ZIDCD();
		String reg = "(?<=\\()\\d+(?=\\))";
		String reg2 = "\\(\\d+\\)";
		Pattern pattern = Pattern.compile(reg);
		Pattern pattern2 = Pattern.compile(reg2);
		if(null == oldColumnLen || 0 == oldColumnLen){
			oldColumnLen = 0L;
			// 从字段类型中获取MXZD_ZIDCD
			String columnType = oldColumn.getMXZD_ZIDLX();
			String stringLengthUp = "(X)";
			String stringLengthlow = "(x)";
			if(!columnType.contains(stringLengthUp) && !columnType.contains(stringLengthlow)){
				// 该字段不是初始化类型，尝试从中提取整数长度
				boolean flag = pattern2.matcher(columnType).find();
				if(flag){
					// 有长度信息
					Matcher lengthMatcher = pattern.matcher(columnType);
					if(lengthMatcher.find()){
						String lengthText = lengthMatcher.group();
						oldColumnLen = Long.valueOf(lengthText);
					}
				}
			}
		}
		if(null == newColumnLen || 0 == newColumnLen){
			// 提取不到长度信息时默认为0
			newColumnLen = 0L;
			String columnType = newColumn.getMXZD_ZIDLX();
			String stringLengthUp = "(X)";
			String stringLengthlow = "(x)";
			if(!columnType.contains(stringLengthUp) && !columnType.contains(stringLengthlow)){
				// 该字段不是初始化类型，尝试从中提取整数长度
				boolean flag = pattern2.matcher(columnType).find();
				if(flag){
					// 有长度信息
					Matcher lengthMatcher = pattern.matcher(columnType);
					if(lengthMatcher.find()){
						String lengthText = lengthMatcher.group();
						newColumnLen = Long.valueOf(lengthText);
					}
				}
			}
		}
		// 字段长度最大为4000
		int maxLength = 4000;
		if(newColumnLen < oldColumnLen){
			throw new Exception("表中存在数据，不能将字段类型【"+oldColumn.getMXZD_ZIDLX()+"】修改为【"+newColumn.getMXZD_ZIDLX()+"】,字段长度变小");
		}
		if(newColumnLen > maxLength){
			throw new Exception("修改失败：字段类型【"+newColumn.getMXZD_ZIDLX()+"】长度不能超过" + maxLength);
		}
	}

	/*
	 * 字段精度修改
	 * */
	private void checkFieldTypePrecision(CoreTablesColumn oldColumn, CoreTablesColumn newColumn) throws Exception{
		// Precision comes from MXZD_XIAOSJD, or from the type text by the same extraction:
		// DECIMAL(6) yields 6, and templates with (X) leave 0. A smaller precision, or one above
		// 10 such as 12, throws, and digits beyond the Short range make Short.valueOf throw
		// NumberFormatException.
		Short oldColumnPrecision = oldColumn.getMXZD_XIAOSJD();
		Short newColumnPrecision = newColumn.getMXZD_XIAOSJD();
		String reg = "(?<=\\()\\d+(?=\\))";
		String reg2 = "\\(\\d+\\)";
		Pattern pattern = Pattern.compile(reg);
		Pattern pattern2 = Pattern.compile(reg2);
		// 精度不存在或为0
		if(null == oldColumnPrecision || 0 == oldColumnPrecision){
			oldColumnPrecision = 0;
			// 从字段类型中获取MXZD_XIAOSJD
			String stringLengthUp = "(X)";
			String stringLengthlow = "(x)";
			String columnType = oldColumn.getMXZD_ZIDLX();
			if(!columnType.contains(stringLengthUp) && !columnType.contains(stringLengthlow)){
				// 该字段不是初始化类型，尝试从中提取整数长度
				boolean flag = pattern2.matcher(columnType).find();
				if(flag){
					// 有长度信息
					Matcher lengthMatcher = pattern.matcher(columnType);
					if(lengthMatcher.find()){
						String lengthText = lengthMatcher.group();
						oldColumnPrecision = Short.valueOf(lengthText);
					}
				}
			}
		}

		if(null == newColumnPrecision || 0 == newColumnPrecision){
			// 提取不到精度信息时默认为0
			newColumnPrecision = 0;
			String columnType = newColumn.getMXZD_ZIDLX();
			String stringLengthUp = "(X)";
			String stringLengthlow = "(x)";
			if(!columnType.contains(stringLengthUp) && !columnType.contains(stringLengthlow)){
				// 该字段不是初始化类型，尝试从中提取整数长度
				boolean flag = pattern2.matcher(columnType).find();
				if(flag){
					// 有长度信息
					Matcher lengthMatcher = pattern.matcher(columnType);
					if(lengthMatcher.find()){
						String lengthText = lengthMatcher.group();
						newColumnPrecision = Short.valueOf(lengthText);
					}
				}
			}
		}
		// 精度最大为10
		int maxjind = 10;
		if(newColumnPrecision < oldColumnPrecision){
			throw new Exception("表中存在数据，不能将字段类型【"+oldColumn.getMXZD_ZIDLX()+"】修改为【"+newColumn.getMXZD_ZIDLX()+"】,字段精度变小");
		}
		if(newColumnPrecision > maxjind){
			throw new Exception("修改失败：字段类型【"+newColumn.getMXZD_ZIDLX()+"】精度不能超过" + maxjind);
		}
	}
}
