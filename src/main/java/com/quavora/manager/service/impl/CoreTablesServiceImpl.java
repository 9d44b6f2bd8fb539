/*
 * Keeps table models (stored rows with their columns, indexes and links) and the physical database
 * tables they describe in step. Creating, changing or deleting a model also renames, syncs or
 * drops the real table through coreDbService. Default columns come from dictionary rows that hold
 * JSON. Models can be written with their rows to JSON files and zipped, and imported back from
 * such zips or from init files on the classpath, which sends progress messages during system
 * initialization. Entity reads are cached in tableCache, and modify, removeById and modifyToDB
 * clear the whole cache before they run; every public method runs in a transaction that rolls back
 * on any Exception.
 */
package com.quavora.manager.service.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quavora.manager.entity.CoreJdbcVo;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.entity.CoreTablesColumn;
import com.quavora.manager.entity.CoreTablesIndex;
import com.quavora.manager.entity.CoreTablesLink;
import com.quavora.manager.exception.NotExistsColumnsForTableException;
import com.quavora.manager.exception.NotExistsTableException;
import com.quavora.manager.mapper.CoreDictionaryMapper;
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
import com.quavora.z1.core.base.BaseKeyValue;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.common.PageParams;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.framework.DecryptPropertyPlaceholderConfigurer;
import com.quavora.z1.core.framework.ZlDruidDataSource;
import com.quavora.z1.core.message.MessageUtil;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.JarUtils;
import com.quavora.z1.core.util.SqlExecutor;
import com.quavora.z1.core.util.UtilServiceImpl;
import com.quavora.z1.core.util.serialize.Serializer;

import freemarker.core.ParseException;
import freemarker.template.MalformedTemplateNameException;
import freemarker.template.TemplateException;
import freemarker.template.TemplateNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>Title: CoreTablesServiceImpl</p>
 */
@CacheConfig(cacheNames = "tableCache")
@Transactional(rollbackFor = Exception.class)
@Service
public class CoreTablesServiceImpl extends BaseServiceImpl<CoreTables> implements CoreTablesService {
	private static Logger log = LoggerFactory.getLogger(CoreDbServiceImpl.class);
	/**
	 * Default zip name used by exportModelZip when the caller gives no file name.
	 */
	public static final String INIT_FILENAME = "model.zip";
	/**
	 * Classpath directory that initSystem scans for model files; it also forms part of the
	 * file-match pattern there.
	 */
	public static final String INIT_MAIN_FILE = "init/";
	/**
	 * Zip name written by exportDb2ModelZip.
	 */
	public static final String EXP_DBALLMODEL_FILENAME = "dballmodel.zip";
	/**
	 * Extension for model files: it names exported files, selects files on import, and is replaced
	 * by _bigfield to find a model's big-field directory.
	 */
	public static final String EXP_MODEL_EXI = ".json";
	public static final String INIT_MODEL_MAIN_EXI = ".groovy";
	/**
	 * Mappers give direct row access to the model tables, the column, index and link services add
	 * lookups by table id, and coreDbService does the physical DDL, counts and model sync.
	 */
	@Autowired
    CoreTablesMapper coreTablesMapper;
	@Autowired
	CoreTablesColumnService coreTablesColumnService;
	@Autowired
	CoreTablesIndexService coreTablesIndexService;
	@Autowired
	CoreTablesLinkService coreTablesLinkService;
	@Autowired
	CoreDictionaryMapper coreDictionaryMapper;
	@Autowired
	CoreTablesColumnMapper coreTablesColumnMapper;
	@Autowired
	CoreTablesIndexMapper coreTablesIndexMapper;
	@Autowired
	CoreTablesLinkMapper coreTablesLinkMapper;
	@Autowired
	CoreDbService coreDbService;
	@Autowired
	CoreSqlBuilderServiceImpl sqlBuilderService;
	@Autowired
	SqlExecutor sqlExecutor;
	/**
	 * Dictionary RWID whose rows each hold one JSON-encoded CoreTablesColumn in ZDZ_ZIDZ;
	 * getDefaultColumns reads them.
	 */
	static String CORE_DEFAULT_COLUMNS="31832757E26947F08E77A6576CD3A601";//默认字段RWID
	/**
	 * Dictionary RWID for the extra columns that tree-type models receive, read by
	 * getDefaultTreeColumns.
	 */
	static String CORE_DEFAULT_TREE_COLUMNS="12500D5C373A40409DBEDF24F04DF91A";//默认树形表字段
	
	//初始化系统版本信息
	public static String INIT_SYS_VERSION_RWID="F10515A126794EE085CFC444043B44F5";//系统初始化版本RWID

	/**
	 * 获取默认列集合
	 * @return List<CoreTablesColumn>
	 */
	 private List<CoreTablesColumn> getDefaultColumns(){
		// The query and parse run on every call, so each caller gets new column objects it can
		// stamp with ids without affecting later calls.
		List<CoreTablesColumn> filds = new ArrayList<CoreTablesColumn>();
		List<BaseKeyValue> dicts = coreDictionaryMapper.selectByCondition(ImmutableMap.of("RWID",CORE_DEFAULT_COLUMNS));
		for(BaseKeyValue dic:dicts) {
			String objson=dic.getZDZ_ZIDZ();
			CoreTablesColumn column = JSON.parseObject(objson, CoreTablesColumn.class);
			filds.add(column);
		}
		return filds;
	}
	/**
	 * 获取树型表默认列集合
	 * @return List<CoreTablesColumn>
	 */
	private List<CoreTablesColumn> getDefaultTreeColumns(){
		List<CoreTablesColumn> filds = new ArrayList<CoreTablesColumn>();
		List<BaseKeyValue> dicts = coreDictionaryMapper.selectByCondition(ImmutableMap.of("RWID",CORE_DEFAULT_TREE_COLUMNS));
		for(BaseKeyValue dic:dicts) {
			String objson=dic.getZDZ_ZIDZ();
			filds.add(JSON.parseObject(objson, CoreTablesColumn.class));
		}
		return filds;
	}

	/**
	 * Checks run only when the table code changes, compared without case, so renaming ORDERS to
	 * orders passes with no checks. A changed code is refused if the existing physical table has
	 * rows, or if the count query finds the new code already in use.
	 */
	private void updateCheck(CoreTables oldtb,CoreTables newtb) throws Exception {
		int recCount=0;
		if(!oldtb.getMX_BIANH().equalsIgnoreCase(newtb.getMX_BIANH())) {
			//表编号不同说明修改了编号,要验证是否存在数据,已有数据不能修改表编号
			//根据模型编号去数据库查询表是否存在
			try{
				// recCount stays 0 when the physical table was never created, so a model without a
				// table can always take a new code.
				if(coreDbService.isTableExists(oldtb))
					recCount = coreDbService.getTableRecordCount(oldtb);
			}catch (Exception e) {
				throw e;
			}
			if(recCount>0) throw new Exception("表【" + oldtb.getMX_MINGC() + "】存在数据,无法修改表编号");
			// The model's own RWID is passed with the new code so the count query can tell this
			// model apart from others.
			Boolean bRet=isExistsTableName(newtb.getRWID(),newtb.getMX_BIANH());
			if(bRet) throw new Exception("表【" + newtb.getMX_BIANH() + "】已存在");
		}
	}

	/**
	 * Cached per id. modify, removeById and modifyToDB evict all entries before they run, so later
	 * reads load fresh from the mapper.
	 */
	@Cacheable(key="#id")
	@Override
	public CoreTables getEntity(String id) throws Exception{
		return super.getEntity(id);
	}

	@Override
	@CacheEvict(allEntries = true,beforeInvocation = true)
	public int modify(CoreTables entity) throws Exception{
		if(null== entity.getSYS_SORT()) {  //判断排序号是否为空,否则会出现空指针异常
			entity.setSYS_SORT(0);
		}
		// Precondition: a stored row with this RWID must exist; the old row is loaded first so the
		// old and new code, name and type can be compared.
		CoreTables tb=coreTablesMapper.selectByPrimaryKey(entity.getRWID());
		updateCheck(tb,entity);
		// Catalog models have no physical table, so table changes and default columns are skipped
		// for them; the metadata update below still runs. The physical table is altered only when
		// it exists and its code (ignoring case) or display name has changed.
		if(!CoreDbServiceImpl.MX_TYPE_CATALOG.equals(entity.getMX_BIAOLX())) {
			//只有模型类型不是CATALOG才更新表信息
			if(coreDbService.isTableExists(tb) && (!entity.getMX_BIANH().equalsIgnoreCase(tb.getMX_BIANH()) || !StringUtils.equals(tb.getMX_MINGC(), entity.getMX_MINGC())))
				coreDbService.updateTable(entity);
			
			//模型类型修改后补充缺省列
			if(null != entity.getMX_BIAOLX() && !entity.getMX_BIAOLX().equals(tb.getMX_BIAOLX()))
				modifyModelType(tb,entity);
		}
		
		// The stored model row is written last, after the DDL and the default columns, so a
		// failure in either throws before it and rolls back the transaction.
		coreTablesMapper.updateByPrimaryKeySelective(entity);
		return 0;
	}
	
	//模型类型修改后处理
	@Override
	public void modifyModelType(CoreTables oldTable,CoreTables table) throws Exception{
		// Nothing is added when the new type is catalog or null, or when it equals the old type.
		if(CoreDbServiceImpl.MX_TYPE_CATALOG.equals(table.getMX_BIAOLX()) || null == table.getMX_BIAOLX()) return;
		if(table.getMX_BIAOLX().equals(oldTable.getMX_BIAOLX())) return;
		//模型类型变化需要切换默认字段
		List<CoreTablesColumn> list = coreTablesColumnService.findColumnsByTableId(table.getRWID());
		// Existing columns are keyed by their upper-case code so that defaults match them without
		// regard to case. Guava's uniqueIndex throws IllegalArgumentException if two existing
		// columns share a code once upper-cased.
		Map<String,CoreTablesColumn> map = Maps.uniqueIndex(list, new Function<CoreTablesColumn,String>(){
			@Override
			public String apply(CoreTablesColumn input) {
				return input.getMXZD_BIANH().toUpperCase();
			}});
		//重新创建默认字段列表
		List<CoreTablesColumn> defaultColumns = createDefault(table.getRWID(),table.getMX_ZHUJZD(),table.getMX_BIAOLX());
		// Only defaults the table lacks are added. Existing columns are never replaced or removed,
		// so switching from tree back to plain keeps the tree columns.
		for (CoreTablesColumn column : defaultColumns) {
			String objCode = column.getMXZD_BIANH().toUpperCase();
			if(map.containsKey(objCode)) continue;
			//添加到data库
			coreTablesColumnService.addEntity(column);
		}
	}
	/**
	 * @throws Exception 增加一个表CRUD、更新表结构
	 * @return
	 */
	@Override
	public CoreTables addEntity(CoreTables entity) throws Exception{
		// A new UUID is made on each call but is used only when the caller supplied no RWID;
		// otherwise the given RWID becomes the key.
		String key = UtilServiceImpl.getUUID();

		if(StringUtils.isBlank(entity.getRWID())) entity.setRWID(key);
		else key=entity.getRWID();

		//添加条件去重表编号
		Boolean bRet=isExistsTableName(key,entity.getMX_BIANH());
		if(bRet) throw new Exception("表【" + entity.getMX_BIANH() + "】已存在");

		//根据父节点生成SYS_PARENTS
		CoreTables parentnode =coreTablesMapper.selectByPrimaryKey(entity.getSYS_PARENTID());
		// SYS_PARENTS is the ancestor path: the parent's path, then an underscore, then this key.
		// For example, a parent path A_B and key C give A_B_C. With no parent found the node is a
		// root and its path is just its own key.
		if(parentnode!=null)entity.setSYS_PARENTS(parentnode.getSYS_PARENTS()+'_'+key);
		else entity.setSYS_PARENTS(key);

		if(null== entity.getSYS_SORT()) { //排序号为空时默认处理
			entity.setSYS_SORT(0);
		}

		//插入数据库库
		coreTablesMapper.insertSelective(entity);

		//创建默认列、库中查询模型
		entity=coreTablesMapper.selectByPrimaryKey(key);

		//更新表默认列
		if(entity.getMX_BIAOLX()<CoreDbServiceImpl.MX_TYPE_CATALOG){//小于目录类型才进行创建默认字段
			// The row is reloaded after insert so the type and primary key name come from what was
			// stored. Types numerically below catalog get default columns; MX_BIAOLX is unboxed
			// for the comparison, so it must not be null.
			List<CoreTablesColumn> columns = createDefault(key,entity.getMX_ZHUJZD(),entity.getMX_BIAOLX());
			for (CoreTablesColumn column : columns) {
				System.out.println(JSON.toJSONString(column));
				//添加到data库
				coreTablesColumnService.addEntity(column);
			}
		}
		return entity;
	}

	/**
	 * 删除表、数据库表结构删除表
	 * 
	 * @return
	 */
	@Override
	@CacheEvict(allEntries = true,beforeInvocation = true)
	public int removeById(String id) throws Exception{
		// An unknown id does nothing and still returns 1.
		CoreTables tb=coreTablesMapper.selectByPrimaryKey(id);
		if(tb!=null) {
			// Only models flagged as created (MX_SHIFCJ equal to 1) are checked for rows. Such a
			// model cannot be removed while its physical table holds data.
			if(tb.getMX_SHIFCJ()==1) {  //判断表是否被创建
				String tableName = tb.getMX_BIANH();
				int recCount=0;
				try{
					if(coreDbService.isTableExists(tb))
						recCount = coreDbService.getTableRecordCount(tb);
				}catch (Exception e) {
					throw e;
				}
				if(recCount>0)
					throw new Exception("表["+tableName+"]存在数据,无法删除");
			}
			//删除关联
			coreTablesMapper.deleteLinksByTableId(tb.getRWID());
			//删除索引
			coreTablesMapper.deleteIndexsByTableId(tb.getRWID());
			//删除表字段
			coreTablesMapper.deleteColumnsByTableId(tb.getRWID());
			//删除表模型
			coreTablesMapper.deleteByPrimaryKey(tb.getRWID());
			// Metadata goes first: links, indexes, columns, then the model row. The existence
			// check is then made again whatever the created flag says, so a physical table that
			// exists for an unflagged model is still dropped.
			if(coreDbService.isTableExists(tb))
				coreDbService.dropTable(tb);
		}
		return 1;
	}

	/**
	 * 根据模型创建表
	 * @return
	 */
	@Override
	@CacheEvict(allEntries = true, beforeInvocation = true)
	public CoreTables modifyToDB(String tbId) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException, Exception {
		// Precondition: tbId must exist. Catalog models have no structure to sync; any other model
		// goes to syncTableByDBModel, and the model it returns is the result.
		CoreTables tb = coreTablesMapper.selectByPrimaryKey(tbId);
		if(CoreDbServiceImpl.MX_TYPE_CATALOG.equals(tb.getMX_BIAOLX())) throw new Exception("模型类型为【模型目录】，不可同步表结构");
		return coreDbService.syncTableByDBModel(tb);
	}

	/**
	 * 创建表默认字段
	 * 
	 * @param tableId
	 */
	private List<CoreTablesColumn> createDefault(String tableId, String primaryKeyName,Short tableblx){
		// Builds defaults fresh from the dictionary and appends the tree columns for tree-type
		// models. Each column then gets a new RWID, the creation time, the current user code and
		// the owning table id. The column named 主键 takes the table's primary key name as its code.
		List<CoreTablesColumn>ret=getDefaultColumns();
		//增加树型表字段
		if(CoreDbServiceImpl.MX_TYPE_TREE.equals(tableblx)) {
			List<CoreTablesColumn> treeColumns=getDefaultTreeColumns();
			ret.addAll(treeColumns);
		}
		//填充字段编号 为表取的一样
		for(CoreTablesColumn f:ret) {
			if("主键".equals(f.getMXZD_MINGC())) {
				f.setMXZD_BIANH(primaryKeyName);
			}
			f.setRWID(UtilServiceImpl.getUUID());
			f.setSYS_CREATETIME(new Date());
			// Needs a current user in the security context; addEntity and modifyModelType both
			// reach this line.
			f.setSYS_CREATOR(Context.getInstance().securityService.getCurrentUser().getCurrentUserCode());
			f.setMXZD_TABLEID(tableId);
		}
		return ret;
	}

	/**
	 * Each model is synced on its own. A failure is logged with its stack trace and the loop goes
	 * on, so one bad model does not stop the rest and the method does not throw on sync errors.
	 */
	@Override
	public void syncTableModle() {
        List<CoreTables> tables=coreTablesMapper.selectAll();// 存放表模型结构集合

        for(CoreTables table:tables) { // 遍历表模型
            try {
            	log.info("校验表模型【"+table.getMX_BIANH()+"】");
                coreDbService.syncTableByDBModel(table);
            } catch (Exception e) { // 捕获异常
                log.error("表模型【"+table.getMX_BIANH()+"】同步出现错误：",e.toString());
                e.printStackTrace();
            }
        }
    }
	/**
	 * Boxed catalog type constant, compared with equals against each model's boxed Short type.
	 */
	private final Short CATALOG = CoreDbServiceImpl.MX_TYPE_CATALOG;
	@Override
	public List<CoreTables> getTableModel() throws Exception {
		List<CoreTables> tables=coreTablesMapper.selectAll();
		return innerTableModel(tables);
	}
	/**
	 * Fills each model in place with its columns, indexes and links. For non-catalog models it
	 * also loads all data rows through entityQuery keyed by tbId, which gives the full models that
	 * exportModelZip serializes.
	 */
	private List<CoreTables> innerTableModel(List<CoreTables> tables) throws Exception{
		for (CoreTables table:tables) {
			List<CoreTablesColumn> columns=coreTablesColumnService.findColumnsByTableId(table.getRWID());
			table.setColumns(columns);
			if(!CATALOG.equals(table.getMX_BIAOLX())){
				@SuppressWarnings("unchecked")
				List<Object> rows = (List<Object>) sqlBuilderService.entityQuery(ImmutableMap.of("tbId", table.getRWID()));
				table.setRows(rows);
			} 
			List<CoreTablesIndex> indexs=coreTablesIndexService.findIndexsByTableId(table.getRWID());
			table.setIndexs(indexs);
			List<CoreTablesLink> links=coreTablesLinkService.findTableLinksById(table.getRWID());
			table.setLinks(links);
		}
		return tables;
	}
	/**
	 * Works like innerTableModel, but rows come from entityAndBigfieldQuery. That call receives
	 * the model's big-field column names and the target directory, and applies the model's data
	 * filter as _dataFilterCnd_ when it is not blank. Indexes are read straight from the index
	 * mapper here.
	 */
	private List<CoreTables> innerTableModelAndBigFieldFiles(List<CoreTables> tables,String bigfieldFileDir) throws Exception{
		for (CoreTables table:tables) {
			List<CoreTablesColumn> columns=coreTablesColumnService.findColumnsByTableId(table.getRWID());
			table.setColumns(columns);
			if(!CATALOG.equals(table.getMX_BIAOLX())){
				Map<String,String> bigFieldMap = coreDbService.getBigFieldColumnNames(columns);
				Map<String,Object> params = new HashMap<String,Object>(10);
				params.put("tbId", table.getRWID());
				if(StringUtils.isNotBlank(table.getDataFilterCnd())) params.put("_dataFilterCnd_", table.getDataFilterCnd());
				@SuppressWarnings("unchecked")
				List<Object> rows = (List<Object>) sqlBuilderService.entityAndBigfieldQuery(params,bigFieldMap,bigfieldFileDir);
				table.setRows(rows);
			} 
			List<CoreTablesIndex> indexs=coreTablesIndexMapper.selectByTableId(table.getRWID());
			table.setIndexs(indexs);
			List<CoreTablesLink> links=coreTablesLinkService.findTableLinksById(table.getRWID());
			table.setLinks(links);
			
			// Each model records the path of its big-field directory, for example
			// dir/ORDERS_bigfield for code ORDERS. Import looks for that same name next to the
			// model's JSON file.
			String bigFielDirName = bigfieldFileDir + FileUitls.SEPARATOR + table.getMX_BIANH() + "_bigfield";
			table.addBigFilePath(bigFielDirName);
		}
		return tables;
	}
	
	@Override
	public List<CoreTables> getTableModel(String[] tbIds)  throws Exception{
		// The result follows the order of tbIds, one lookup per id.
		List<CoreTables> tables=new ArrayList<CoreTables>();
		for (String tbId : tbIds) {
			CoreTables tb = coreTablesMapper.selectByPrimaryKey(tbId);
			tables.add(tb);
		}
		return innerTableModel(tables);
	}
	
	@Override
	public List<CoreTables> getTableModelAndBigfieldFiles(List<CoreTables> tbs,String bigfieldFileDir)  throws Exception{
		List<CoreTables> tables=new ArrayList<CoreTables>(10);
		// A null or empty input gives an empty list. Entries with no RWID, or whose model no
		// longer exists, are left out. The caller's data filter is copied onto the freshly loaded
		// model so the row query can apply it.
		if(null == tbs || tbs.size() <= 0) return tables;
		for (CoreTables t : tbs) {
			if(null == t || StringUtils.isBlank(t.getRWID())) continue;
			CoreTables tb = coreTablesMapper.selectByPrimaryKey(t.getRWID());
			if(tb != null){
				tb.setDataFilterCnd(t.getDataFilterCnd());
				tables.add(tb);
			}
		}
		return innerTableModelAndBigFieldFiles(tables,bigfieldFileDir);
	}

	/*
	 * 导出数据库结构为模型
	 */
	public List<CoreTables> getTableModelFromDbStructure() throws Exception {
		// Loads all models with their columns and rows. Unlike innerTableModel, it queries rows
		// for catalog models too and attaches no indexes or links.
		List<CoreTables> tables=coreTablesMapper.selectAll();
		for (CoreTables table:tables) {
			List<CoreTablesColumn> columns=coreTablesColumnService.findColumnsByTableId(table.getRWID());
			table.setColumns(columns);
			@SuppressWarnings("unchecked")
			List<Object> rows = (List<Object>) sqlBuilderService.entityQuery(ImmutableMap.of("tbId", table.getRWID()));
			table.setRows(rows);
		}
		return tables;
	}

	/**
	 * The four metadata tables, in the order their files must sort first on import.
	 */
	List<String> baseModel = Arrays.asList("CORE_TABLES","CORE_TABLES_COLUMNS","CORE_TABLES_INDEXS","CORE_TABLES_LINKS");
	/**
	 * Orders model files by base name without extension. The metadata names come first in
	 * baseModel order, then all others in String order, which is case-sensitive. For example,
	 * ORDERS, CORE_TABLES_COLUMNS, ACCOUNTS and CORE_TABLES sort to CORE_TABLES,
	 * CORE_TABLES_COLUMNS, ACCOUNTS, ORDERS. Both arguments must be File objects.
	 */
	public class ListComparator implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {
			String o1Name = FileUitls.extractFileNameWithNoExt(((File)o1).getPath());
			String o2Name = FileUitls.extractFileNameWithNoExt(((File)o2).getPath());
			if(baseModel.contains(o1Name) && baseModel.contains(o2Name)){
				return baseModel.indexOf(o1Name) < baseModel.indexOf(o2Name) ? -1 : 1;
			}else if(baseModel.contains(o1Name)){
				return -1;
			}else if(baseModel.contains(o2Name)){
				return 1;
			}
			return o1Name.compareTo(o2Name);
		}
		
	}
	/**
	 * 从模型解压包文件导入
	 * @param zipFileName
	 * @throws Exception 
	 */
	@Override
	public void importModelZip(String zipFileName) throws Exception {
		// 解压模型文件到临时目录
		String fileDir = FileUitls.extractFileNamePath(zipFileName);
		// The zip is extracted into its own directory, and the .json files found there are what
		// gets imported.
		FileUitls.unZip(zipFileName, fileDir);
		List<File> files =  FileUitls.getFiles(fileDir,EXP_MODEL_EXI);
		// Sorting puts the metadata models before all the others.
		Collections.sort(files,new ListComparator());
		Serializer gs = coreDbService.getNewModelSerializer();
		// linked models and their rows may come in any order: the import runs on one connection without foreign key checks
		sqlExecutor.execSqlBatchJdbc(new String[] {"SET FOREIGN_KEY_CHECKS=0"});
		// The finally block turns foreign key checks back on even when a model import throws.
		try {
		for (File file : files) {
			CoreTables model = gs.deserialize(FileUitls.readFileContent(new FileInputStream(file)), CoreTables.class);
			String bigFieldFilePath = null;
			// The big-field directory is looked for next to the JSON file as code plus _bigfield.
			// When it is absent, null is passed and the model is synced without it.
			File bigFieldFile = new File(file.getParentFile(),model.getMX_BIANH() + "_bigfield");
			if(bigFieldFile.exists()){
				bigFieldFilePath = bigFieldFile.getAbsolutePath();
			}
			coreDbService.syncModelFromJsonModel(model,bigFieldFilePath);
		}
		} finally {
			sqlExecutor.execSqlBatchJdbc(new String[] {"SET FOREIGN_KEY_CHECKS=1"});
		}
	}

	/******	
	 * 只读取组装CoreTables对象,包括表数据和附件
	 * @param filePath 文件路径(全路径)
	 * @return
	 * @throws Exception
	 */
	@Override
	public CoreTables fromFile(String filePath) throws Exception {
		// Reads one model file without touching the database. The big-field path is attached even
		// when it is null because no directory exists.
		Serializer gs = coreDbService.getNewModelSerializer();
		File file = new File(filePath);
		CoreTables ret = gs.deserialize(FileUitls.readFileContent(new FileInputStream(file)), CoreTables.class);
		String bigFieldFilePath = null;
		File bigFieldFile = new File(file.getParentFile(),ret.getMX_BIANH() + "_bigfield");
		if(bigFieldFile.exists()){
			bigFieldFilePath = bigFieldFile.getAbsolutePath();
		}
		ret.addBigFilePath(bigFieldFilePath);
		return ret;
	}

	/**
	 * 从服务模型库导出模型到模型解压包文件
	 * @param outPutDir
	 * @throws Exception 
	 */
	@Override
	public File exportModelZip(String outPutDir) throws Exception {
		// Writes every stored model, fully loaded by getTableModel, as code.json in outPutDir. It
		// then zips them into model.zip there and deletes the JSON files. This path writes no
		// _bigfield directories.
		List<CoreTables> models = getTableModel();
		List<File> zipFiles = new ArrayList<File>();
		Serializer gs = coreDbService.getNewModelSerializer();
		for (CoreTables tb : models) {
			String path = FileUitls.createFileAndWrite(outPutDir + FileUitls.SEPARATOR + tb.getMX_BIANH() + CoreTablesServiceImpl.EXP_MODEL_EXI ,(String) gs.serialize(tb));
			zipFiles.add(new File(path));
		}
		File file = new File(outPutDir + FileUitls.SEPARATOR + CoreTablesServiceImpl.INIT_FILENAME);
		File[] fileArray = new File[zipFiles.size()];
		zipFiles.toArray(fileArray);
		FileUitls.zip(fileArray, file);
		// The loose JSON files are deleted only after the zip is written.
		for (File f : zipFiles) {
			f.delete();
		}
		return file;
	}
	
	/**
	 * 从服务模型库导出模型到模型解压包文件
	 * @param tbs 要导出的表模型
	 * @param outPutDir 输出路径
	 * @throws Exception 
	 */
	@Override
	public File exportModelZip(List<CoreTables> tbs,String outPutDir) throws Exception {
		return exportModelZip(tbs,outPutDir,CoreTablesServiceImpl.INIT_FILENAME);
	}
	
	@Override
	public File exportModelZip(List<CoreTables> tbs,String outPutDir,String FileName) throws Exception{
		// Everything is staged in a subdirectory of outPutDir named by a UUID. The row query
		// writes the big-field directories there, and the JSON files join them. The whole
		// directory is then zipped under FileName and deleted.
		String tempDir = outPutDir + FileUitls.SEPARATOR + UtilServiceImpl.getUUID();
		List<CoreTables> models = getTableModelAndBigfieldFiles(tbs,tempDir);
		List<File> zipFiles = new ArrayList<File>();	
		Serializer gs = coreDbService.getNewModelSerializer();
		for (CoreTables tb : models) {
			String path = tempDir + FileUitls.SEPARATOR + tb.getMX_BIANH() + CoreTablesServiceImpl.EXP_MODEL_EXI;
			File file = FileUitls.createFile(path);
			FileUtils.write(file, (String) gs.serialize(tb), "UTF-8");
			zipFiles.add(new File(path));
		}
		File file = new File(outPutDir + FileUitls.SEPARATOR + FileName);
		// An existing zip with the same name is removed before the new one is written.
		if(file.exists()) file.delete(); //文件存在时才删除
		FileUitls.zip(tempDir, outPutDir, FileName);
		FileUitls.deleteDirectory(tempDir);
		return file;
	}

	/**
	 * 从数据库结构数据结构导出模型到模型解压包文件
	 * @param outPutDir
	 * @param condition
	 * @throws Exception 
	 */
	@Override
	public File exportDb2ModelZip(String outPutDir,String condition) throws Exception {
		// Models are built from the live database structure matching condition rather than from
		// stored models, and the result goes to dballmodel.zip.
		List<CoreTables> models = coreDbService.getTableModelFromDataBaseStructure(condition);
		List<File> zipFiles = new ArrayList<File>();
		Serializer gs = coreDbService.getNewModelSerializer();
		for (CoreTables tb : models) {
			String path = FileUitls.createFileAndWrite(outPutDir + FileUitls.SEPARATOR + tb.getMX_BIANH() + CoreTablesServiceImpl.EXP_MODEL_EXI ,(String) gs.serialize(tb));
			zipFiles.add(new File(path));
		}
		File file = new File(outPutDir + FileUitls.SEPARATOR + CoreTablesServiceImpl.EXP_DBALLMODEL_FILENAME);
		File[] fileArray = new File[zipFiles.size()];
		zipFiles.toArray(fileArray);
		FileUitls.zip(fileArray, file);
		for (File f : zipFiles) {
			f.delete();
		}
		return file;
	}


	/**
	 * 初始化系统
	 * @return
	 * @throws Exception 
	 */
	@Override
	public RetVo initSystem() throws Exception {
		// Delegates to the overload with a null model list.
		return initSystem(null);
	}
	
	/**
	 * Same names as baseModel. They set the import order, and in importModelFile they mark the
	 * models that get a table but no rows or model entry.
	 */
	final static List<String> SORT_LIST = Arrays.asList("CORE_TABLES","CORE_TABLES_COLUMNS","CORE_TABLES_INDEXS","CORE_TABLES_LINKS");
	/**
	 * Message bodies sent to WM_INIT_PROCESS listeners. For example, PROCESS_FORMAT with 3 and 40
	 * gives {'process':3 , 'total':40}.
	 */
	final static String MSG_FORMAT = "{'msg':'%s'}";
	final static String PROCESS_FORMAT = "{'process':%d , 'total':%d}";
	/**
	 * 初始化模型库
	 * @param modelNames 要初始化的模型 
	 * @return 初始化情况
	 * @throws Exception
	 */
	@Override
	public RetVo initSystem(List<String> modelNames) throws Exception {
		//获取模型文件列表
		URL fileUrl = CoreTablesServiceImpl.class.getResource("/"+CoreTablesServiceImpl.INIT_MAIN_FILE);
		// If init/ resolves inside a jar and more than one init/ directory is on the classpath,
		// the last one whose path contains the manager package name is used. With one match, or
		// none containing that name, the first resolved URL is kept.
		String jarName = "jar";
		if(null != fileUrl && jarName.equals(fileUrl.getProtocol())){
			// 存在多个init目录时优先使用kdayun-manager包中的目录
			Enumeration<URL> resources = CoreTablesServiceImpl.class.getClassLoader().getResources(CoreTablesServiceImpl.INIT_MAIN_FILE);
			int count = 0;URL destUrl = null;
			while (null != resources && resources.hasMoreElements()) {
				count++;
				URL nextElement = resources.nextElement();
				if(null != nextElement.getPath() && nextElement.getPath().contains("quavora-manager")){
					destUrl = nextElement;
				}
			}
			if(count > 1 && null != destUrl){
				fileUrl = destUrl;
			}
		}
		Context.getInstance().messageService.sendMessage(MessageUtil.WM_INIT_PROCESS,String.format(MSG_FORMAT,"平台初始化开始运行..."));
		// Init mode stays on in coreDbService for the whole run and is reset in finally, on
		// success, failure or early return.
		coreDbService.setInitSystem(true);
		try{
			// The pattern is any path containing init/ and ending in .json, so for example
			// jar:file:x.jar!/init/ORDERS.json matches.
			List<URL> files =  JarUtils.getFiles(fileUrl,".*"+CoreTablesServiceImpl.INIT_MAIN_FILE+".*\\" + CoreTablesServiceImpl.EXP_MODEL_EXI +"$");
			log.info("平台初始开始运行,需要初始化的模型数量【{}】 ",files.size());
			Context.getInstance().messageService.sendMessage(MessageUtil.WM_INIT_PROCESS, String.format(MSG_FORMAT,"需要初始化的模型数量【"+files.size()+"】"));
			// Uses the same ordering as ListComparator, but on URLs: the metadata models first in
			// SORT_LIST order, then the rest by name.
			Collections.sort(files,new Comparator<URL>(){
				@Override
				public int compare(URL url1, URL url2) {
					String o1Name = FileUitls.extractFileNameWithNoExt(FileUitls.formatWebPath(new File(url1.getFile()).getPath()));
					String o2Name = FileUitls.extractFileNameWithNoExt(FileUitls.formatWebPath(new File(url2.getFile()).getPath()));
					if(SORT_LIST.contains(o1Name) && SORT_LIST.contains(o2Name)){
						return SORT_LIST.indexOf(o1Name) < SORT_LIST.indexOf(o2Name) ? -1 : 1;
					}else if(SORT_LIST.contains(o1Name)){
						return -1;
					}else if(SORT_LIST.contains(o2Name)){
						return 1;
					}
					return o1Name.compareTo(o2Name);
				}
			});
			
			// If any model's physical table already exists, nothing is imported. The method
			// returns an ERROR RetVo with code -9999 whose data is the set of those table codes,
			// and the end message is not sent.
			Map<String, URL> tbNameToModelUrl = getCreatedTablesByModelFile(files);
			if(null != tbNameToModelUrl &&  tbNameToModelUrl.size() > 0){
				//发送消息通知
				Set<String> keys = tbNameToModelUrl.keySet();
				return RetVo.getNewInstance(RetVo.retstate.ERROR, "-9999", keys);
			}
			Integer index = 0;
			for (URL file : files) {
				// A progress message goes out before each file, counting from 1 up to the file
				// count.
				Context.getInstance().messageService.sendMessage(MessageUtil.WM_INIT_PROCESS, String.format(PROCESS_FORMAT, ++index, files.size()));
				importModelFile(file);
			}
		} catch (Exception e) {
			Context.getInstance().messageService.sendMessage(MessageUtil.WM_INIT_PROCESS,String.format(MSG_FORMAT,"平台初始化错误："+e.getMessage()));
			throw new Exception("平台初始化错误："+e.getMessage(),e);
		}finally {
			coreDbService.setInitSystem(false);
		}
		Context.getInstance().messageService.sendMessage(MessageUtil.WM_INIT_PROCESS,String.format(MSG_FORMAT,"平台初始化运行结束..."));
		return RetVo.getNewInstance(RetVo.retstate.OK, "平台初始化完成", null);
	}
	/**
	 * 从模型文件创建表结构 
	 * @return
	 * @throws Exception 
	 */
	@Override
	public void importModelFile(URL fileUrl) throws Exception {
		// For each model file, an existing physical table is dropped and then recreated from the
		// JSON model.
		CoreDbService coreDbService = Context.getInstance().getBean(CoreDbService.class);
		Serializer gs =coreDbService.getNewModelSerializer();
		CoreTables model = gs.deserialize(JarUtils.readFileContext(fileUrl,"UTF-8"), CoreTables.class);
		String msg = String.format(MSG_FORMAT,"处理【"+model.getMX_BIANH()+"】模型...");
		Context.getInstance().messageService.sendMessage(MessageUtil.WM_INIT_PROCESS,msg);
		//判断表是否存在
		//删除表
		if(coreDbService.isTableExists(model))
			coreDbService.dropTable(model);
		// The four metadata tables get structure only. Every other model also gets its rows and is
		// then inserted into the model tables.
		if(SORT_LIST.contains(model.getMX_BIANH())){
			//创建表（无数据行）
			coreDbService.createTableFromJsonModel(model);
		}else{
			//创建表
			coreDbService.createTableFromJsonModel(model);
			//创建数据
			String bigFieldPath = fileUrl.toString();
			// The big-field path is the file URL with .json replaced by _bigfield, so
			// init/ORDERS.json becomes init/ORDERS_bigfield.
			bigFieldPath = bigFieldPath.replace(CoreTablesServiceImpl.EXP_MODEL_EXI, "_bigfield");
			coreDbService.insertRowFromJsonModelRows(model, bigFieldPath);
			//插入到系统库表模型
			coreDbService.insertModelFromJsonModel(model);
		}
		
	}

	/**
	 * 重建数据源
	 * @return
	 * @throws SQLException 
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public void resetDataSource() throws SQLException  {
		//重新启动数据库连接池
		ZlDruidDataSource dataSource =  (ZlDruidDataSource)Context.getApplicationContext().getBean("dataSource");
		// The cast requires the bean named dataSource to be a ZlDruidDataSource.
		dataSource.restart();
	}

	/**
	 * 保存jdbc配置
	 * @param jdbc
	 */
	@Override
	public void saveJdbc(CoreJdbcVo jdbc) throws Exception {
		// The cast gives the argument the core CoreJdbcVo type, so overload resolution calls the
		// other saveJdbc rather than this one. The cast succeeds only if this entity is a subtype
		// of that class.
		saveJdbc((com.quavora.z1.core.common.entity.CoreJdbcVo) jdbc);
	}

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public void saveJdbc(com.quavora.z1.core.common.entity.CoreJdbcVo jdbc) throws Exception {
		// Driver, URL and username are stored as given. The password is stored only as the output
		// of encryptString.
		Context.getInstance().config.setConfigInfo("spring.datasource.driver",jdbc.getDriver());
		Context.getInstance().config.setConfigInfo("spring.datasource.url",jdbc.getUrl());
		Context.getInstance().config.setConfigInfo("spring.datasource.username",jdbc.getUsername());
		Context.getInstance().config.setConfigInfo("spring.datasource.password",
				DecryptPropertyPlaceholderConfigurer.encryptString(jdbc.getPassword())
		);
	}

	@Override
	public void scanModel() throws Exception {
		// Scanning is the same operation as syncTableModle.
		syncTableModle();
	}

	@Override
	public List<CoreTables> isSyncTableModelToDB(List<CoreTables> tables) throws Exception {
		// Returns the stored models that have unsynced columns. Null or empty input, and ids with
		// no stored model, add nothing.
		List<CoreTables> list = new ArrayList<CoreTables>(10);
		if(null == tables || tables.size() <= 0) return list;
		for (CoreTables tb : tables) {
			CoreTables tableModel = coreTablesMapper.selectByPrimaryKey(tb.getRWID());
			if(null != tableModel && StringUtils.isNotBlank(tableModel.getRWID())){
				Boolean bRet = isSyncTableModelToDB(tableModel.getRWID());
				if(!bRet){
					list.add(tableModel);
				}
			}
		}
		return list;
	}

	@Override
	public Boolean isSyncTableModelToDB(String tbId) throws Exception {
		// A model counts as synced when the mapper reports null or zero unsynced columns.
		Long nCount= coreTablesColumnMapper.getNotSyncColumnCount(tbId);
		if(null != nCount && nCount > 0){
			return false;
		}
		return true;
	}

	@Override
	public Boolean isExistsTableName(String tbId,String tableName) throws Exception {
		// True only for a positive count; a null count means the name is free.
		Long count = coreTablesMapper.getTableNameCount(tbId,tableName);
		if(null != count && count > 0){
			return true;
		}
		return false;
	}

	/******
	 * 将系统排序字段为空的值更新为0
	 * @return int 条数
	 * @throws Exception
	 */
	@Override
	public int modifySysSortValueNotNull() throws Exception {
		// Sets SYS_SORT to 0 where it is null, in every model's table plus the four metadata
		// tables. A metadata table is added as a bare model carrying only its code when no stored
		// model has that code (ignoring case). Tables or SYS_SORT columns that are missing are
		// reported and skipped; any other error stops the run. Returns the total rows updated.
		Context.getInstance().messageService.sendMessage(MessageUtil.WM_INIT_PROCESS, String.format(MSG_FORMAT,"更新系统排序字段值开始..."));
		int total = 0;
		List<CoreTables> list = findAll();
		for (String baseTbName : baseModel) {
			boolean bExist = false;
			for (CoreTables tb : list) {
				if(baseTbName.equalsIgnoreCase(tb.getMX_BIANH())){
					bExist = true;
					break;
				}
			}
			if(!bExist){
				CoreTables table = new CoreTables();
				table.setMX_BIANH(baseTbName);
				list.add(table);
			}
		}
		Context.getInstance().messageService.sendMessage(MessageUtil.WM_INIT_PROCESS, String.format(MSG_FORMAT,"需要更新系统排序字段值的表模型数量【"+list.size()+"】"));
		int index = 0;
		// Progress and a per-table count message are sent for each table, in list order.
		for (CoreTables table : list) {
			int count = 0;
			index ++;
			try {
				Context.getInstance().messageService.sendMessage(MessageUtil.WM_INIT_PROCESS, String.format(PROCESS_FORMAT,index,list.size()));
				count = innerModifySysSortValueNotNull(table);
				total += count;
				Context.getInstance().messageService.sendMessage(MessageUtil.WM_INIT_PROCESS,String.format(MSG_FORMAT, "处理表模型【" + table.getMX_BIANH() +"】,共"+count+"条记录"));
			} catch (Exception e) {
				// Only the two marker exceptions thrown by innerModifySysSortValueNotNull are
				// turned into messages; all others are rethrown.
				if(e instanceof NotExistsTableException){
					Context.getInstance().messageService.sendMessage(MessageUtil.WM_INIT_PROCESS, String.format(MSG_FORMAT, "表模型【" + table.getMX_BIANH() + "】不存在"));
				}else if(e instanceof NotExistsColumnsForTableException){
					Context.getInstance().messageService.sendMessage(MessageUtil.WM_INIT_PROCESS, String.format(MSG_FORMAT, "表模型【" + table.getMX_BIANH() + "】中不存在【SYS_SORT】字段"));
				}else{
					throw e;
				}
			}
		}
		Context.getInstance().messageService.sendMessage(MessageUtil.WM_INIT_PROCESS, String.format(MSG_FORMAT,"更新系统排序字段值结束..."));
		return total;
	}
	
	/**
	 * Checks that the table exists, then that it has a SYS_SORT column, throwing a distinct
	 * exception for each failure. It then runs a batch update built from the single SYS_SORT=0
	 * parameter and the condition SYS_SORT is null, and returns the affected row count.
	 */
	private int innerModifySysSortValueNotNull(CoreTables table) throws Exception{
		Boolean bRet = coreDbService.isTableExists(table);
		if(!bRet){
			throw new NotExistsTableException();
		}
		//does exist column SYS_SORT
		CoreTablesColumn column = new CoreTablesColumn();
		// Only the code is set, because the existence check needs just the column name.
		column.setMXZD_BIANH("SYS_SORT");
		bRet = coreDbService.isColumnExists(table, column);
		if(!bRet){
			throw new NotExistsColumnsForTableException();
		}
		Map<String,Object> params = new HashMap<String, Object>(1);
		params.put("SYS_SORT", 0);
		String condition = "SYS_SORT is null";
		String sql = sqlBuilderService.buildBatchUpdateJdbcTemplateSql(table, params, condition);
		return sqlExecutor.execSqlJdbc(sql, params);
	}
	
	@Override
	public List<CoreTables> findListExt(Map<String, Object> params) throws Exception {
		// With no RWID, plain findList handles params. A comma-separated RWID is split and queried
		// in chunks of 50 passed as RWIDS. For example, 120 ids give 120/50 = 2 plus 1 for the
		// remainder, so 3 chunks: 0-50, 50-100 and 100-120. params is changed in place and keeps
		// the last chunk in RWIDS.
		String rwids = (String)params.get("RWID");
		if(StringUtils.isBlank(rwids)) return findList(params);
		List<String> ids = Arrays.asList(rwids.split(","));
		if(null == ids || ids.size() <= 0) return findList(params);
		List<CoreTables> list =  new ArrayList<CoreTables>(50);
		int subSize = 50;
		int length = ids.size();
		int count = length / subSize;
		count += length % subSize == 0 ? 0:1;
		for (int i = 0; i < count; i++) {
			int fromIndex = i * subSize;
			// The last chunk ends at length, so a short remainder is never read past the end. For
			// 100 ids the count is exactly 2 and the second chunk ends at 100.
			int toIndex = i == (count - 1) ?  length: subSize * (i+1);
			List<String> subRwids = ids.subList(fromIndex, toIndex);
			params.put("RWIDS",subRwids);
			List<CoreTables> tables = coreTablesMapper.selectListExt(params);
			if(null != tables && tables.size() > 0 ) list.addAll(tables);
		}
		return list;
	}
	
	/**
	 * Validates a filter by running a SELECT on the model's table with the condition, so an
	 * invalid condition surfaces as whatever selectJdbc throws. Catalog models and blank
	 * conditions pass without a query. A blank RWID or an unknown model throws; otherwise the
	 * result is true.
	 */
	@Override
	public boolean checkTableDataFilterCnd(String rwid,String condition) throws Exception {
		if(StringUtils.isBlank(rwid)){
			throw new Exception("表模型RWID不能为空");
		}
		CoreTables tb = coreTablesMapper.selectByPrimaryKey(rwid);
		if(null == tb){
			throw new Exception("表模型不存在，RWID = " + rwid);
		}
		if(!CATALOG.equals(tb.getMX_BIAOLX()) && !StringUtils.isBlank(condition)){
			String sql = sqlBuilderService.buildSelectSql(tb.getMX_BIANH(),condition);
			log.info("SQL = {}",sql);
			sqlExecutor.selectJdbc(sql, null);
			return true;
		}
		return true;
	}
	
	@Override
	public void setSysInitVersion(String version) throws Exception {
		// A blank version only logs a warning and changes nothing.
		if(StringUtils.isBlank(version)){
			log.warn("无效初始版本号：版本号为空");
			return;
		}
		// First updates the fixed init version row by its RWID. If no row matched, it instead sets
		// the version on rows whose system is CORE, compared upper-cased, and that already have an
		// update time. That fallback does not change VER_GENGXSJ.
		String sql = "update CORE_VERSION set VER_BANB=:VER_BANB,VER_GENGXSJ=:VER_GENGXSJ where RWID=:RWID";
		Map<String,Object> params = new HashMap<String, Object>(3);
		params.put("VER_BANB", version); //更新版本号
		params.put("RWID", INIT_SYS_VERSION_RWID); //版本号RWID
		params.put("VER_GENGXSJ", new Date()); //更新时间
		Integer count = sqlExecutor.execSqlJdbc(sql, params);
		if(count > 0){ //成功更新到版本
			return;
		}else if(count <= 0){ //未更新到版本,项目版本号RWID错误
			sql = "update CORE_VERSION set VER_BANB=:VER_BANB where UPPER(VER_SUOSXT)=:VER_SUOSXT AND VER_GENGXSJ is not null";
			params.put("VER_SUOSXT", "CORE");
			sqlExecutor.execSqlJdbc(sql, params);
		}
		
	}
	
	/**
	 * 返回程序包里存在的完整模型中数据库已存在的表
	 */
	@Override
	public Map<String, URL> getCreatedTablesByModelFile(List<URL> urls) throws Exception {
		// Returns null, not an empty map, for null or empty input. Otherwise it maps each table
		// code to its model URL when the physical table exists, in URL order. A repeated code
		// keeps its first position but takes the later URL.
		if(null == urls || urls.size()<=0) return null;
		Map<String, URL> map = new LinkedHashMap<String,URL>(10);
		CoreDbService coreDbService = Context.getInstance().getBean(CoreDbService.class);
		Serializer gs = coreDbService.getNewModelSerializer();
		for (URL url : urls) {
			CoreTables model = gs.deserialize(JarUtils.readFileContext(url,"UTF-8"), CoreTables.class);
			//判断表是否存在
			if(coreDbService.isTableExists(model)){
				map.put(model.getMX_BIANH(), url);
			}
		}
		return map;
	}

	@Override
	public List<CoreTables> findListByTableNames(List<String> namesList) throws Exception {
		// An empty list returns a new empty list without querying; the names go to the mapper
		// under the key tabelnames.
		if(namesList.size() == 0) return Lists.newArrayList();
		Map<String,Object> map = new HashMap<String,Object> (1);
		map.put("tabelnames", namesList);
		return coreTablesMapper.selectListByTableNames(map);
	}

	/**
	 * Saves the moved node, then rewrites SYS_PARENTS for each row the SYS_PARENTIDLIKE query
	 * returns for its RWID, skipping the node itself. The caller must already have set the node's
	 * new SYS_PARENTS.
	 */
	@Override
	public void DragTable(CoreTables coreTables) throws Exception {
		coreTablesMapper.updateByPrimaryKeySelective(coreTables);
		Map<String,Object>map=new HashMap<String,Object>(2);
		map.put("SYS_PARENTIDLIKE", coreTables.getRWID());
		List<CoreTables> childList = coreTablesMapper.selectList(map);
		for(CoreTables child:childList) {
			if(child.getRWID().equals(coreTables.getRWID())) continue;
			// 用新的父路径替换子节点路径中本节点及之前的部分(RWID长度为32)
			String sysParents=child.getSYS_PARENTS();
			int position=sysParents.indexOf(coreTables.getRWID());
			// Everything up to and including the node's id is replaced by the node's new path. For
			// example, node X has new path R_X and a child has A_X_C. X is at position 2, so the
			// text from 2 + 32 is _C, and the result is R_X_C.
			sysParents=coreTables.getSYS_PARENTS()+sysParents.substring(position+32,sysParents.length());
			child.setSYS_PARENTS(sysParents);
			coreTablesMapper.updateByPrimaryKeySelective(child);
		}
	}
	
	/**
	 * The table name is formatted directly into SQL, so it is returned only when coreDbService
	 * reports a physical table with that code. Checked exceptions are wrapped in
	 * IllegalStateException so callers need no throws clause, and a missing table raises
	 * IllegalArgumentException.
	 */
	private String requireExistingTable(String tableName) {
		CoreTables table = new CoreTables();
		table.setMX_BIANH(tableName);
		Boolean exists;
		try {
			exists = coreDbService.isTableExists(table);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (null == exists || !exists) {
			throw new IllegalArgumentException("表【" + tableName + "】不存在");
		}
		return tableName;
	}

	@Override
	public List<LinkedHashMap<String, Object>> getTableDataById(String tableName, String rwid) {
		// The name is checked before formatting; the RWID value is bound as a named parameter.
		String sql = String.format("SELECT * FROM %s WHERE RWID=:rwid", requireExistingTable(tableName));
		Map<String, Object> params = Maps.newHashMap();
		params.put("rwid", rwid);
		return sqlExecutor.selectJdbc(sql, params);
	}

    @Override
    public List<LinkedHashMap<String, Object>> getTableData(String tableName,PageParams page) {
        // The SQL has no limit clause; the PageParams object goes to selectJdbc as the page
        // parameter, and any paging is left to it.
        String sql = String.format("SELECT * FROM %s", requireExistingTable(tableName));
        Map<String,Object>params = Maps.newHashMap();
		params.put("page", page);
        return sqlExecutor.selectJdbc(sql, params);
    }
}
