/*
 * Imports the rows of an uploaded Excel sheet into one or more database tables. A mapping
 * configuration stored in the sheet's first commented cell drives the import. executeExcelin calls
 * readExcelData to turn each data row into a map keyed by header text, then checkExcelData to
 * convert those maps to "table.COLUMN" keys while validating them and resolving lookup values.
 * Every validation step appends messages to one shared error list, and nothing is saved unless
 * that list ends up empty. saveExceleData fills tree columns, builds one INSERT per table with
 * SqlBuilder and batch-executes them. The Word and script entry points instead run a Groovy import
 * script stored in a model design.
 */
package com.quavora.manager.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.quavora.manager.entity.CoreModelDesign;
import com.quavora.manager.entity.CoreTablesColumn;
import com.quavora.manager.service.CoreModelDesignService;
import com.quavora.manager.service.CoreTablesColumnService;
import com.quavora.z1.core.base.DataInModel;
import com.quavora.z1.core.base.DataInModelColumn;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.importdata.ImportService;
import com.quavora.z1.core.script.ScriptContext;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.jdbc.SqlBuilder;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlException;
import org.jxls.common.CellData;
import org.jxls.transform.Transformer;
import org.jxls.util.JxlsHelper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * rollbackFor = Exception.class makes checked exceptions roll back too, so a batch that fails for
 * one table also undoes the inserts already made for other tables in the same call.
 */
@Transactional(rollbackFor = Exception.class)
@Service
public class CoreImportExcelDataImpl implements ImportService {
	/**
	 * Classpath folder that holds the Groovy rule and data-source files; it is resolved through
	 * the class loader, so it must exist on the classpath.
	 */
	public static final String DATAIMPORT_FILE = "dataimport/";

    @Autowired
    private CoreTablesColumnService coreTablesColumnService;
    @Autowired
	private CoreModelDesignService coreModelDesignService;
	@Autowired
	NamedParameterJdbcOperations jdbcTemplate;

	/**
	 * Suffixes are compared with endsWith on the lower-cased original file name; "xlsx" does not
	 * end with "xls", so both constants are needed.
	 */
	static final String XLSSUFFIX ="xls";
	static final String XLSXSUFFIX ="xlsx";
	static final String DOCSUFFIX ="doc";
	static final String DOCXSUFFIX ="docx";
	/**
	 * Regex for String.split, with the dot escaped, used to cut keys such as "T1.NAME" into a
	 * table key and a column name.
	 */
	static final String STRINGSPLIT ="\\.";

	/**
	 * Runs read, check and save in that order; every problem found during checking is returned
	 * before any insert happens, and exceptions from reading or saving propagate to the caller
	 * instead of becoming an ERROR result.
	 */
	public RetVo executeExcelin(MultipartFile file,  Map<String, Object> params) throws Exception {
		if(file.isEmpty()){
			return RetVo.getNewInstance(RetVo.retstate.ERROR,"选择的文件不存在，请重新选择!",null);
		}
		if(!file.getOriginalFilename().toLowerCase().endsWith(XLSSUFFIX) && !file.getOriginalFilename().toLowerCase().endsWith(XLSXSUFFIX)) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR,"选择的文件不是excel文件，请重新选择!",null);
		}

		List<Map<String, Object>> dataList = new ArrayList<>();
		List<Map<String, Object>> newdataList = null;
		List<String> errorlist = new ArrayList<>();
		// Fills dataList as a side effect and returns the mapping configuration parsed from the
		// sheet comment.
		DataInModel dataInModel =readExcelData(file,dataList,params);

		if(dataList.size()==0) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR,"Excel表内数据，请重新选择文件!",null);
		}
		// Returns one converted map per read row and appends any messages to errorlist.
		newdataList = checkExcelData(dataList,dataInModel,errorlist);

		if(newdataList.size()==0) {
			return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
		}
		// All messages are joined with "<br>" into a single response, so the user sees every bad
		// row at once.
		if(errorlist.size()>0){
		    return RetVo.getNewInstance(RetVo.retstate.ERROR, StringUtils.join(errorlist, "<br>"),null);
        }
		saveExceleData(newdataList,dataInModel,params);

		return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
	}
	/**
	 * 规则校验
	 * @param checkList
	 * @param newdataMap
	 * @param startRow
	 * @param errorlist
	 * @param fileName
	 */
	@SuppressWarnings("unchecked")
	private void checkExcelDataForRule(List<String> checkList, Map<String, Object> newdataMap,int startRow,List<String> errorlist,String fileName) throws Exception {
		// A rule containing "cxt." is run as an inline Groovy script bound to row and cxt, and any
		// non-null result object is taken as error text for this row. Any other rule is treated as
		// a method name in the Groovy file and receives the row map, the error list and the row
		// number plus one.
		if(checkList==null) {
			return;
		}
		Map<String, Object> map = new HashMap<>(2);
		map.put("row", newdataMap);
		map.put("cxt", new ScriptContext());
		// fileName comes from checkExcelData: the configured FILENAME plus ".groovy", or
		// DataCheck.groovy by default.
		String pathString = this.getClass().getClassLoader().getResource(DATAIMPORT_FILE).getPath();
		File file = new File(pathString+File.separatorChar+fileName);
		String errorMsg="excel表格第"+(startRow+1)+"行";
        for (String check : checkList) {
            if (check.contains("cxt.")) {
                RetVo vo = Context.getInstance().scriptEngineService.evalGroovyScript(check, map);
                if (vo.getObj() != null) {
                    errorlist.add(errorMsg + (String) vo.getObj());
                }
            } else {
                Context.getInstance().scriptEngineService.evalGroovyScriptMethod(file, check, new Object[]{newdataMap, errorlist, startRow + 1});
            }
        }
	}
	/**
	 * Resolves default column values, derives tree columns for tables marked TREETABLE, builds the
	 * INSERT statements from the first row's keys, merges the defaults into every row and hands
	 * the rows to execAddSql.
	 */
	@SuppressWarnings("unchecked")
	private void saveExceleData(List<Map<String, Object>> newdataList, DataInModel dataInModel, Map<String, Object> params ) throws Exception {
		 String tabletypes = dataInModel.getTABLESTYPE();
		 Map<String, String> tablemap = dataInModel.getTABLENAMEMAP();
		 Map<String, String> multMap = dataInModel.getMULTCHECK();
		 // TABLEDEFAULTMAP maps "table.column" to a literal, to another "table.column" key, or to
		 // a Groovy method name starting with "get".
		 Map<String, String> tabledefaultMap = dataInModel.getTABLEDEFAULTMAP()==null?new HashMap<String, String>(1):dataInModel.getTABLEDEFAULTMAP();

		 String pathString = this.getClass().getClassLoader().getResource(DATAIMPORT_FILE).getPath();
		 // Saving uses DataSource.groovy by default, while validation uses DataCheck.groovy; a
		 // configured FILENAME replaces both.
		 String fileName = dataInModel.getFILENAME()==null?"DataSource.groovy":dataInModel.getFILENAME()+".groovy";
		 File file = new File(pathString+File.separatorChar+fileName);

		 Map<String, Object> newtabledefaultMap = new HashMap<>(16);
		 for(String key:tabledefaultMap.keySet()) {
			 String value = tabledefaultMap.get(key);
			 if(value.startsWith("get")) {//如果开始为get，则认为是需要调用服务拿值
				 // The method runs once per import with no arguments, so every row receives the
				 // same value.
				 RetVo vo = Context.getInstance().scriptEngineService.evalGroovyScriptMethod(file, value, null);
				 newtabledefaultMap.put(key, vo.getObj());
			 }else {
				 newtabledefaultMap.put(key, value);
			 }
		 }

		 // TABLESTYPE is a comma list of "table.RULE" entries. Only TREETABLE entries get tree
		 // columns, and their table keys are concatenated here for later contains checks; for
		 // example, "T1.TREETABLE,T2.NORMAL" gives "T1".
		 String treetableName = "TREETABLE";
		 String treetableString = "";
		 if(StringUtils.isNotBlank(tabletypes)) {
			 String[] tabletypeList = tabletypes.split(",");
			 for(String tabletype:tabletypeList) {
				 // Every entry must contain a dot, otherwise index 1 is out of bounds.
				 String table = tabletype.split(STRINGSPLIT)[0];
				 String tablerule = tabletype.split(STRINGSPLIT)[1];
				 if (treetableName.equals(tablerule)) {
					 treetableString += table;
					 // TREERULES entries have the form "table.RULE". A rule containing SYS_LEV
					 // builds the tree from level numbers; any other rule builds it from the
					 // parent ids.
					 String rules = dataInModel.getTREERULES();
					 if (StringUtils.isBlank(rules)) {
						 throw new Exception("导入树形表缺少树形表规则");
					 }
					 String[] ruleList = rules.split(",");
					 String ruleName = "SYS_LEV";
					 for (String temp : ruleList) {
						 String ruletable = temp.split(STRINGSPLIT)[0];
						 String rule = temp.split(STRINGSPLIT)[1];
						 if (ruletable.equals(table)) {
							 if (rule.contains(ruleName)) {
								 getDataForLevelRule(newdataList, table);
							 } else {
								 getDataForParentRule(newdataList, table);
							 }
						 }
					 }
				 }
			 }
		 }

		 // The column list of each INSERT comes only from the first row's keys, and all rows are
		 // bound by parameter name, so later rows need the same keys.
		 Map<String, Object> sqlMap = new HashMap<>(16);
		 LinkedHashMap<String, String> sqlkey = new LinkedHashMap<>(16);
		 sqlMap.putAll(newdataList.get(0));
		 getSql(sqlMap,tabledefaultMap,sqlkey,tablemap);
		 // Defaults are copied in after the row data, so a default overrides a row value stored
		 // under the same key.
		 Map<String,?>[] valuemap = new Map[newdataList.size()];
		 int index =0;
		 for(Map<String, Object> data:newdataList) {
			 Map<String,Object> temMap = new HashMap<>(16);
			 temMap.putAll(data);
			 temMap.putAll(newtabledefaultMap);
			 valuemap[index] = temMap;
			 index++;
		 }

		 // Tables with duplicate checks are inserted before the rest so that their primary-key
		 // remapping is already in place when the other tables bind those keys.
		 execAddSql(multMap, sqlkey, valuemap, treetableString);

	}
	/**
	 * For each table listed in MULTCHECK, a row whose concatenated check fields equal those of an
	 * earlier row is not inserted into that table. Its primary-key value is replaced by the
	 * earlier row's key instead, and because the same row map is bound for every table, the
	 * related tables then reference the kept record. The remaining tables insert every row.
	 */
	@SuppressWarnings("unchecked")
	private void execAddSql(Map<String, String> multMap, LinkedHashMap<String, String> sqlkey, Map<String, ?>[] valuemap,
			String treetableString) {
		boolean hasmult = multMap!=null && multMap.size()>0;
		Map<String,String> pkpMap = new HashMap<>(16);
		// Working copy, so processed duplicate-check tables can be removed while sqlkey is still
		// being iterated.
		Map<String,String> tempSqlkey = new HashMap<>(sqlkey);
		for(String key:sqlkey.keySet()) {
			String value = sqlkey.get(key);
			if (hasmult && multMap.containsKey(key) && multMap.get(key) != null) {
				Map<String, Object> map = new HashMap<>(16);
				String[] fieldList = multMap.get(key).split(",");
				List<Map<String, ?>> tempvalueList = new ArrayList<>();
				for(int i=0;i<valuemap.length;i++) {
					String keyMap = "";
					Map tempmap = valuemap[i];
					// "table.TABLEPK" holds the name of the primary-key entry set during checking,
					// for example "T1.ID".
					String pkKey = (String) tempmap.get(key+".TABLEPK");
					// Builds the duplicate key by plain concatenation: with fields
					// "T1.CODE,T1.NAME" and values "A" and "B" it is "AB", and a null value is
					// appended as "null".
					for(String field:fieldList) {
						keyMap+=tempmap.get(field);
					}
					// Records the old key mapped to the kept key, so later child rows of a tree
					// table can be repointed.
					if(map.containsKey(keyMap)) {
						//保存主键映射关系，如果有关联表则替换关联表的对应数据
						pkpMap.put((String) tempmap.get(pkKey), (String) map.get(keyMap));
						tempmap.put(pkKey, map.get(keyMap));
					}else {
						// If the parent of this row was dropped as a duplicate, the parent id is
						// switched to the kept id and the old id is replaced inside the
						// SYS_PARENTS path.
						if(treetableString.contains(key)) {
							String pvalue = (String) tempmap.get(key+".SYS_PARENTID");
							if(pkpMap.containsKey(pvalue)) {
								String newpvalue = pkpMap.get(pvalue);
								tempmap.put(key+".SYS_PARENTID", newpvalue);
								String psvalue = (String) tempmap.get(key+".SYS_PARENTS");
								psvalue = psvalue.replace(pvalue, newpvalue);
								tempmap.put(key+".SYS_PARENTS", psvalue);
							}
						}
						// Only the first row with each duplicate key is inserted into this table.
						tempvalueList.add(valuemap[i]);
						map.put(keyMap, tempmap.get(pkKey));
					}
				}

				Map<String, ?>[] temMaps= new Map[tempvalueList.size()];
				jdbcTemplate.batchUpdate(value, tempvalueList.toArray(temMaps));
				tempSqlkey.remove(key);
			}
		}
		// Tables without a duplicate check insert all rows, including the rows whose keys were
		// remapped above.
		for(String key:tempSqlkey.keySet()) {
			String value = sqlkey.get(key);
			jdbcTemplate.batchUpdate(value, valuemap);
		}
	}

	/**
	 * SqlBuilder keeps its builder per thread; BEGIN starts a new statement and SQL() returns it,
	 * so each table gets its own INSERT with named parameters such as ":T1.NAME".
	 */
	private void getSql(Map<String, Object> sqlMap, Map<String, String> tabledefaultMap, Map<String, String> sqlkey, Map<String, String> tablemap) {

		// tablemap keys are the table aliases used in the field keys, and its values are the real
		// table names.
		for(String tableName:tablemap.keySet()) {
			SqlBuilder.BEGIN();
			SqlBuilder.INSERT_INTO(tablemap.get(tableName));
			for(String filed:sqlMap.keySet()) {
				// Marker entries that only name the primary-key field are not real columns.
				if(filed.contains(".TABLEPK")) {
					continue;
				}
				String[] tablefiled = filed.split(STRINGSPLIT);
				String tableCName = tablefiled[0];
				String sqlfiled = tablefiled[1];
				if(tableName.equals(tableCName)) {
					SqlBuilder.VALUES(sqlfiled, ":"+filed);
					sqlkey.put(tableName, sqlfiled+",");
				}
			}
			for(String filed:tabledefaultMap.keySet()) {
				String value = tabledefaultMap.get(filed);
				String tempfiled = filed;
				// A default whose value contains a dot binds the referenced key instead of its
				// own. For example, "T2.PID" set to "T1.ID" makes T2.PID receive the UUID
				// generated for T1.ID.
				if(value.contains(".")) {
					tempfiled = value;
				}
				String[] tablefiled = filed.split(STRINGSPLIT);
				String tableCName = tablefiled[0];
				String sqlfiled = tablefiled[1];
				if(tableName.equals(tableCName)) {
					SqlBuilder.VALUES(sqlfiled, ":"+tempfiled);
					sqlkey.put(tableName, sqlfiled+",");
				}
			}

			// Replaces the intermediate entries put above with the finished statement text.
			sqlkey.put(tableName, SqlBuilder.SQL());

		}
	}

	/**
	 * 树形表规则
	 * @param newdataList
	 * @param table
	 */
	private void getDataForParentRule(List<Map<String, Object>> newdataList, String table) {
		// Rows that share a SYS_PARENTID value are chained in sheet order. Each later sibling
		// becomes the child of the previous one, and its path is extended with "_" plus its RWID.
		// For example, with a, b and c all under parent p: b gets parents "a_b" and parent "a",
		// and c gets "a_b_c" and parent "b". The first row keeps its own values.
		String key = table+".SYS_PARENTID";
		int sort = 1;
		Map<String, String> parentsMap = new HashMap<>(newdataList.size());
		for(Map<String, Object> map:newdataList) {
			// The first row without SYS_PARENTID stops the pass, leaving that row and all later
			// rows unchanged.
			if(!map.containsKey(key)) {
				return ;
			}
			// Rows without their own SYS_SORT get 1, 2, 3 in order, counting only those rows.
			if(!map.containsKey(table+".SYS_SORT")) {
				map.put(table+".SYS_SORT", sort);
				sort++;
			}

			String value = map.get(key).toString();
			if(parentsMap.containsKey(value)) {
				String parentvalue = parentsMap.get(value);
				String parents= parentvalue+"_"+map.get(table+".RWID");
				map.put(table+".SYS_PARENTS", parents);
				// Takes the last path segment, which is the RWID of the previous row with the same
				// parent value.
				String parentid = parentvalue.substring(parentvalue.lastIndexOf("_")+1);
				map.put(table+".SYS_PARENTID", parentid);
				parentsMap.put(value,parents);
			}else {
				parentsMap.put(value, map.get(table+".RWID").toString());
			}
		}
	}
	/**
	 * 树形表规则
	 * @param newdataList
	 * @param table
	 */
	private void getDataForLevelRule(List<Map<String, Object>> newdataList, String table) {
		// parentsMap keeps, per level, the path of the most recent row at that level, so rows must
		// be in depth-first order. Example: a at level 1 becomes a root; b at level 2 gets parent
		// "a" and path "a_b"; d at level 3 after b gets parent "b" and path "a_b_d".
		String key = table+".SYS_LEV";
		int sort = 1;
		Map<String, String> parentsMap = new HashMap<>(newdataList.size());
		for(Map<String, Object> map:newdataList) {
			if(!map.containsKey(key)) {
				return ;
			}
			if(!map.containsKey(table+".SYS_SORT")) {
				map.put(table+".SYS_SORT", sort);
				sort++;
			}
			String value = map.get(key).toString();
			// The level is parsed as a double and cut to int before subtracting: "3" gives parent
			// key "2".
			String parentkey = String.valueOf((int) (Double.valueOf(value)-1));
			// Level "0", or a level whose parent level has not appeared yet, makes the row a root
			// with an empty parent id and its own RWID as its path.
			if("0".equals(value) || !parentsMap.containsKey(parentkey) ) {
				map.put(table+".SYS_PARENTID", "");
				map.put(table+".SYS_PARENTS", map.get(table+".RWID"));
				parentsMap.put(value, map.get(table+".RWID").toString());
			}else {
				String parentvalue = parentsMap.get(parentkey);
				String parents= parentvalue+"_"+map.get(table+".RWID");
				map.put(table+".SYS_PARENTS", parents);
				// A path without "_" is a single RWID, so the whole string is the parent id.
				Integer index= parentvalue.lastIndexOf("_")==-1?0:parentvalue.lastIndexOf("_")+1;
				String parentid =parentvalue.substring(index, parentvalue.length());
				map.put(table+".SYS_PARENTID", parentid);
				parentsMap.put(value,parents);
			}
		}
	}
	/** 通用校验
	 * @param dataList
	 * @param dataInModel
	 * @param errorList
	 * @return
	 * @throws Exception
	 */
	private List<Map<String, Object>> checkExcelData(List<Map<String, Object>> dataList,DataInModel dataInModel,List<String> errorList) throws Exception {

		// Loads each table's column metadata once, then converts every row column by column, runs
		// the per-row rules, then the whole-table rules, and finally the duplicate check within
		// the sheet.
		Map<String, DataInModelColumn> columnMap = dataInModel.getMapColumn();
		Map<String, String> tableMap = dataInModel.getTABLENAMEMAP();
		Map<String,List<CoreTablesColumn>> tablecolumnMap = new HashMap<>(16);
		for(String key:tableMap.keySet()) {
			String tableName = tableMap.get(key);
			List<CoreTablesColumn> datalist = coreTablesColumnService.findColumnByTabsname(tableName);
			tablecolumnMap.put(key, datalist);
		}
		// Starts at the header row index and goes up by one per row in dataList; blank sheet rows
		// skipped while reading are not counted.
		int startRow = dataInModel.getStartRow();
		// Maps each configured FIELDNAME to its header text, used to name the column in duplicate
		// messages.
		Map<String,String> reflectMap = new HashMap<>(16);
		List<Map<String,Object>> newdataList = new ArrayList<>();
		Map<String,Object> sourceMap = new HashMap<>(16);//缓存已拿到的基础编码信息，key为field+value
		String fileName = dataInModel.getFILENAME()==null?"DataCheck.groovy":dataInModel.getFILENAME()+".groovy";
		for(Map<String, Object> map:dataList) {
			startRow++;
			Map<String,Object> newDataMap = new HashMap<>(16);
			for(String key:map.keySet()) {
				Object value = map.get(key);
				// Strings are trimmed before checking; dates and nulls pass through unchanged.
				if(value!=null && value instanceof String) {
					value = value.toString().trim();
				}
				if(columnMap.containsKey(key)) {//判断是否有映射，如果有映射则进行通用校验
					DataInModelColumn temp = columnMap.get(key);
					reflectMap.put(temp.getFIELDNAME(), key);
					checkforColumnForCommon(errorList,newDataMap,temp,value,tablecolumnMap,key,startRow,sourceMap);
				}
			}
			// Per-row rules see the converted "table.column" map, not the raw header map.
			checkExcelDataForRule(dataInModel.getCheckList(),newDataMap,startRow,errorList,fileName);//规则校验
			newdataList.add(newDataMap);
		}

		//整表规则校验
		List<String> totalCheckList = dataInModel.getTOTALCHECKRULE();
		// Whole-table rules receive the full converted list and the error list, and report by
		// adding to that list.
		if(totalCheckList!=null && totalCheckList.size()>0) {
			String pathString = this.getClass().getClassLoader().getResource(DATAIMPORT_FILE).getPath();
			File file = new File(pathString+File.separatorChar+fileName);
			for(String rule:totalCheckList) {
				Context.getInstance().scriptEngineService.evalGroovyScriptMethod(file, rule, new Object[]{newdataList,errorList});
			}
		}
		String excelcheck = dataInModel.getEXCELMULTCHECK();
		// Passes the header row index, not the counter advanced by the loop above.
		checkExcelMult(excelcheck,newdataList,errorList,dataInModel.getStartRow(),reflectMap);

		return newdataList;
	}
	/**
	 * excel自身重复校验
	 * @param excelcheck
	 * @param newdataList
	 * @param errorList
	 * @param startRow
	 * @param reflectMap
	 */
	private void checkExcelMult(String excelcheck,List<Map<String, Object>> newdataList,List<String> errorList,int startRow, Map<String,String> reflectMap) {
		// EXCELMULTCHECK is a comma list of converted keys. For each key, every value that occurs
		// in more than one row is reported once, listing all the rows where it appears.
		if(StringUtils.isNotBlank(excelcheck)) {
			String[] checkList = excelcheck.split(",");
			Map<String,Integer> multMap = new HashMap<>(16);
			Map<String,String> errorMap = new HashMap<>(16);
			for(String check:checkList) {
				multMap.clear();
				errorMap.clear();
				String colName = reflectMap.get(check);
				// Incremented before use, so with the header at index 0 the first data row is
				// reported as row 2, its 1-based sheet row.
				int index = startRow +1;
				for(Map<String, Object> map:newdataList) {
					index++;
					if(map.get(check)==null) {
						continue;
					}
					String value = map.get(check).toString();
					// Example: value X in rows 3, 5 and 7 builds one message naming rows 3, 5 and
					// 7.
					if(multMap.containsKey(value)) {
						if(errorMap.containsKey(value)) {
							String errMsg = errorMap.get(value);
							errMsg+=",第"+index+"行";
							errorMap.put(value, errMsg);
						}else {
							errorMap.put(value, "excel表格第"+multMap.get(value)+"行，第"+index+"行");
						}
					}else {
						multMap.put(value, index);
					}
				}
				for(String errorKey:errorMap.keySet()) {
					errorList.add(errorMap.get(errorKey)+"数据列【"+colName+"】重复");
				}
			}
		}
	}
	/**
	 * 单列通用规则校验
	 * @param errorList
	 * @param newDataMap
	 * @param tempColumn
	 * @param value
	 * @param tablecolumnMap
	 * @param key
	 * @param startRow
	 * @param sourceMap
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void checkforColumnForCommon(List<String> errorList,Map<String,Object> newDataMap,DataInModelColumn tempColumn,Object value,Map<String,List<CoreTablesColumn>> tablecolumnMap,String key,int startRow,Map<String,Object> sourceMap) throws Exception {
		// FIELDNAME is a comma list of "table.column" targets. FIEDTYPE selects how the value is
		// stored: NORMAL or null copies it, ID stores the lookup result, TONUMBER stores 1 or 0,
		// IDANDNORMAL stores the raw value in the first target and the lookup result in the
		// second. Any other type stores nothing. Each call also gives the table's primary-key
		// entry a new UUID.
		String filedname = tempColumn.getFIELDNAME();
		String fiedType = tempColumn.getFIEDTYPE();
		if(StringUtils.isBlank(filedname)) {
			return ;
		}
		String errorMsg="excel表格第"+(startRow+1)+"行"+key+"列";
		String[] filednameString = filedname.split(",");
		// IDANDNORMAL handles both targets within the first pass, so the loop stops before
		// reaching the second target.
		Boolean hasIdAndnormal = false;
		for(String tempfiled:filednameString) {
			if(hasIdAndnormal) {
				break;
			}
			String nexttempfiled="";
			// IDANDNORMAL needs at least two targets in FIELDNAME.
			if("IDANDNORMAL".equals(fiedType)) {
				nexttempfiled = filednameString[1];
				hasIdAndnormal = true;
			}
			String[] filedList = tempfiled.split(STRINGSPLIT);//拆分表名与列名

			String tablekey = filedList[0];
			String tempfieldname = filedList[1];
			List<CoreTablesColumn> datalist = tablecolumnMap.get(tablekey);
			// An unknown table alias stops processing of all remaining targets.
			if(datalist==null) {
				break;
			}
			// Counts the primary-key column and the matched target; once both are seen the
			// metadata scan stops. If the primary key is itself the target, one column counts
			// twice.
			int i=0;
			for(CoreTablesColumn coreTablesColumn:datalist) {
				if(i ==2) {//需要校验两个列，如果两个列都已经校验完，则直接跳出,主键字段与映射字段，所以i==2
					break;
				}
				if("PK".equals(coreTablesColumn.getMXZD_ZIDLX().toUpperCase())) {
					newDataMap.put(tablekey+"."+coreTablesColumn.getMXZD_BIANH(), UtilServiceImpl.getUUID());
					newDataMap.put(tablekey+".TABLEPK", tablekey+"."+coreTablesColumn.getMXZD_BIANH());
					i++;
				}
				if(coreTablesColumn.getMXZD_BIANH().toUpperCase().equals(tempfieldname.toUpperCase())) {
                    // Only NORMAL values in INT or FLOAT columns are test-parsed; the value is
                    // still stored as text.
                    boolean isNumber = (!"TONUMBER".equals(fiedType))&&(coreTablesColumn.getMXZD_ZIDLX().contains("INT")||coreTablesColumn.getMXZD_ZIDLX().contains("FLOAT"));
					if(isNumber&& "NORMAL".equals(fiedType) && !com.quavora.z1.core.util.StringUtils.isEmpty(value)) {
						try {
							Double.valueOf(value.toString());
						}catch (Exception e) {
                            errorList.add(errorMsg+"数据类型应为数字！");
						}
					}//校验数字字段

					// Length is checked only when isContainChinese is true and the type is not ID.
					// The character count is compared with the integer MXZD_ZIDCD / 3, so a width
					// of 30 rejects more than 10 characters.
					if(coreTablesColumn.getMXZD_ZIDLX().contains("STR")
							&& (!"ID".equals(fiedType))
							&& (!com.quavora.z1.core.util.StringUtils.isEmpty(value))
							&& value.toString().length() > coreTablesColumn.getMXZD_ZIDCD() / 3
							&& com.quavora.z1.core.util.StringUtils.isContainChinese(String.valueOf(value))
					) {
                             errorList.add(errorMsg+"数据长度过长，请重新修改！");
					}//校验文本字段(非id字段)是否超过最大长度


					if ("ID".equals(fiedType)) {
						if (!com.quavora.z1.core.util.StringUtils.isEmpty(value)) {
                            // FIEDSOURCE must end where a value is expected, because
                            // ":importValue" is appended to it and bound to the cell text.
                            String sql = tempColumn.getFIEDSOURCE();
                            sql+=":importValue";
                            findSource(sql, newDataMap, tempfiled,value,errorList,errorMsg,sourceMap , tempColumn.getSOURCEKEY());
                        }
                    }else if (!"NORMAL".equals(fiedType) && fiedType!=null) {
                        if ("TONUMBER".equals(fiedType)) {
                            // Only the exact yes-word gives 1; null or any other text gives 0.
                            newDataMap.put(tempfiled, "是".equals(value) ? 1 : 0);
                        } else if ("IDANDNORMAL".equals(fiedType)) {
                            if (!com.quavora.z1.core.util.StringUtils.isEmpty(value)) {
                                String sql = tempColumn.getFIEDSOURCE();
                                sql += ":importValue";
                                findSource(sql, newDataMap, nexttempfiled, value, errorList, errorMsg, sourceMap, tempColumn.getSOURCEKEY());
                            }
                            newDataMap.put(tempfiled, value);
                        }
                    }else {
						newDataMap.put(tempfiled,value);
					}
					i++;
				}
			}
		}

	}
	/**
	 * 转源方法
	 * @param sql
	 * @param newDataMap
	 * @param filed
	 * @param value
	 * @param errorList
	 * @param sourceMap
     * @param sourceKey
     */
    private void findSource(String sql, Map<String, Object> newDataMap, String filed, Object value, List<String> errorList, String errorMsg,
                            Map<String, Object> sourceMap, String sourceKey) {

        // Without SOURCEKEY the cache key is the target name plus the cell value. With SOURCEKEY,
        // each listed key adds its name plus its value: the cell value for the target itself, and
        // the value already in newDataMap for the others.
        String keyString = "";
        if(StringUtils.isBlank(sourceKey)) {
            keyString=filed+value;
        }else {
            String[] sourceKeyList = sourceKey.split(",");
            for(String source:sourceKeyList) {
                if(filed.equals(source)) {
                    keyString+=filed+value;
                }else {
                    keyString+=source+newDataMap.get(source);
                }
            }
        }

		// The cache lives for one checkExcelData call, so a repeated value queries the database
		// once.
		if(sourceMap.containsKey(keyString)) {
			newDataMap.put(filed, sourceMap.get(keyString));
		}else {
			Map<String, Object> map = new HashMap<>(4);
			// The current user, role, department and organisation ids and the row's converted
			// values are bound, so FIEDSOURCE can filter by them; importValue is put last and wins
			// over a same-named key.
			map.put("userid", Context.getInstance().securityService.getCurrentUser().getId());
			map.put("roleid", Context.getInstance().securityService.getCurrentUser().getCurrentRoleId());
			map.put("deptid", Context.getInstance().securityService.getCurrentUser().getCurrentDeptId());
			map.put("orgid", Context.getInstance().securityService.getCurrentUser().getCurrentOrgId());
            map.putAll(newDataMap);
            //单元格的值作为绑定参数传入
            map.put("importValue", String.valueOf(value));
			List<Object> list = jdbcTemplate.queryForList(sql, map, Object.class);
			// Only exactly one result is accepted and cached; no result or several results add an
			// error, keep the raw value and are not cached, so the same value is queried again on
			// later rows.
			if(list.size()==1) {
				newDataMap.put(filed, list.get(0));
				sourceMap.put(keyString, list.get(0));
			}
			else if(list.size()==0) {
                errorList.add(errorMsg+"数据无法与基础数据匹配，请重新填写！");
				newDataMap.put(filed, value);
			}else {
                errorList.add(errorMsg+"数据匹配到多个基础数据，无法插入，请重新填写！");
				newDataMap.put(filed, value);
			}
		}


	}
	/**
	 * 读取excel表内数据
	 * @param file
	 * @param dataList
	 * @param params
	 * @return
	 * @throws Exception
	 */
    @SuppressWarnings("unchecked")
	private DataInModel readExcelData(MultipartFile file,List<Map<String, Object>> dataList, Map<String, Object> params) throws Exception {
		// The first entry of the commented cells carries the mapping configuration, and its row is
		// taken as the header row; comments on other cells are not read.
		JxlsHelper jxlsHelper = JxlsHelper.getInstance();
	    InputStream inputStream = file.getInputStream();
	    Transformer transformer  = jxlsHelper.createTransformer(inputStream, null);
	    List<CellData> listCellDatas = transformer.getCommentedCells();
	    if(listCellDatas.size()==0) {
			throw new Exception("Excel表内无映射数据，请重新选择文件!");
	    }
	    String headString = listCellDatas.get(0).getCellComment();
	    DataInModel dataInModel =null;
	    //用于读取excel的注解，包含服务或者语法解析JSON;
	    if(headString.trim().startsWith("{")) {//JSON格式配置
	    	// Text starting with "{" is parsed as JSON into DataInModel.
	    	dataInModel = JSON.parseObject(headString, DataInModel.class);
	    }else {//自定义groovy代码
	    	// Otherwise the comment is run as Groovy with params as bindings and must return a
	    	// DataInModel as the result object.
	    	RetVo ret = Context.getInstance().scriptEngineService.evalGroovyScript(headString, params);
	    	 dataInModel = (DataInModel) ret.getObj();
	    }
	    Integer startRowIndex = listCellDatas.get(0).getCellRef().getRow();
	    dataInModel.setStartRow(startRowIndex);

		Workbook workbook = null;
		// The upload is opened a second time through a new stream for POI, chosen by file suffix.
		if(file.getOriginalFilename().toLowerCase().endsWith(XLSSUFFIX)){
			workbook = new HSSFWorkbook(file.getInputStream());
		}else if(file.getOriginalFilename().toLowerCase().endsWith(XLSXSUFFIX)) {
			workbook = new XSSFWorkbook(file.getInputStream());
		}
		if(workbook == null) {
			throw new Exception("无法读取选择的文件，请选择excel文件");
		}
	    //sheet从0开始
		Sheet sheet = workbook.getSheetAt(workbook.getActiveSheetIndex());
		// A last row index of 0 means the sheet has at most one row, so there is no data below a
		// header.
		if(sheet.getLastRowNum()==0) {
			workbook.close();
			throw new Exception("Excel表内无导入数据，请重新选择文件!");
		}
		//获取头部
		Row headRow = sheet.getRow(startRowIndex);
		// The count of physical header cells is used as the column range from column A, so header
		// cells must be contiguous text cells starting there.
		int totalCells = headRow.getPhysicalNumberOfCells();
		//计算总共有多少行
		int lastRowNum = sheet.getLastRowNum();

		// Data starts on the row right after the header row.
		for (int i = startRowIndex+1; i <= lastRowNum; i++) {
			Map<String, Object> dataMap = new HashMap<>(16);
			//获取每行数据
			Row row = sheet.getRow(i);
			// Null rows and rows whose cells are all blank are skipped and never reach dataList.
			if (isRowEmpty(row)) {
			    continue;
            }
			for (int j = 0; j < totalCells; j++) {
				Cell headRowCell = headRow.getCell(j);
				//获取头部
				String key = headRowCell.getStringCellValue();
				if(row ==null) {
                    dataMap.put(key, null);
                }else {
				    Cell cell = row.getCell(j);
                    if (cell==null) {
                        dataMap.put(key, null);
                    } else {
                        // Boolean and error cells match no branch, so their header key is missing
                        // from the map instead of set to null.
                        int type = cell.getCellType();
                        //"STRING":1, "NUMERIC":0, "BOOLEAN":4, "FORMULA":2;
                        if (type == Cell.CELL_TYPE_STRING) {
                            dataMap.put(key, cell.getStringCellValue());
                        } else if (type == Cell.CELL_TYPE_NUMERIC) {
                            // Only cells using Excel's built-in date formats become Date objects.
                            if (HSSFDateUtil.isCellInternalDateFormatted(cell)) {
                                dataMap.put(key, cell.getDateCellValue());
                            } else {
                                // Non-date numbers are switched to text, so they arrive as
                                // strings.
                                cell.setCellType(CellType.STRING);
                                dataMap.put(key,cell.getStringCellValue());
                            }
                        } else if (type == Cell.CELL_TYPE_BLANK) {
                            dataMap.put(key, null);
                        } else if (type == Cell.CELL_TYPE_FORMULA) {
                            // Formula cells are also switched to text before being read.
                            cell.setCellType(CellType.STRING);
                            dataMap.put(key, cell.getStringCellValue());
                        }
                    }
                }

			}
			dataList.add(dataMap);
		}
		workbook.close();
		return dataInModel;
	}
	/**
	 * A row counts as empty when it is null or every cell between its first and last cell index is
	 * missing or blank; a row with no cells reports -1 for both bounds, so the loop does not run.
	 */
	private  boolean isRowEmpty(Row row) {
        if(row == null) {
			return true;
		}else {
            for (int c = row.getFirstCellNum(); c < row.getLastCellNum(); c++) {
                Cell cell = row.getCell(c);
                if (cell != null) {
                    if (cell.getCellType() != Cell.CELL_TYPE_BLANK) {
                        return false;
                    }

                }

            }
        }
        return true;
	}
	/**
	 * Checks the ids and the Word suffix, then runs the stored import script with bindings cxt and
	 * file; the script does all the importing.
	 */
	@Override
	public RetVo executeWordin(MultipartFile file, String modelId,String cmpId ) throws Exception {
		if(StringUtils.isBlank(modelId)) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR,"modelId不允许为空!",null);
		}
		if(StringUtils.isBlank(cmpId)) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR,"cmpId不允许为空!",null);
		}
		if(file.isEmpty()){
			return RetVo.getNewInstance(RetVo.retstate.ERROR,"选择的文件不存在，请重新选择!",null);
		}
		if(!file.getOriginalFilename().toLowerCase().endsWith(DOCSUFFIX) && !file.getOriginalFilename().toLowerCase().endsWith(DOCXSUFFIX)) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR,"选择的文件不是Word文件，请重新选择!",null);
		}
		// The Groovy script sees exactly these two variables.
		Map<String, Object> variables = new HashMap<>(1);
		variables.put("cxt",new ScriptContext());
	    variables.put("file", file);
	    String script = getScript(modelId, cmpId);
		if(StringUtils.isBlank(script)) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR,"脚本不允许为空",null);
		}
		Context.getInstance().scriptEngineService.evalGroovyScript(script, variables);

		return null;
	}

	/**
	 * Same flow as executeWordin, but it accepts Excel files.
	 */
	@Override
	public RetVo executeExcelScript(MultipartFile file, String modelId, String cmpId) throws Exception {
		if(StringUtils.isBlank(modelId)) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR,"modelId不允许为空!",null);
		}
		if(StringUtils.isBlank(cmpId)) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR,"cmpId不允许为空!",null);
		}
		if(file.isEmpty()){
			return RetVo.getNewInstance(RetVo.retstate.ERROR,"选择的文件不存在，请重新选择!",null);
		}
		if(!file.getOriginalFilename().toLowerCase().endsWith(XLSXSUFFIX) && !file.getOriginalFilename().toLowerCase().endsWith(XLSSUFFIX)) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR,"选择的文件不是excel文件，请重新选择!",null);
		}
		Map<String, Object> variables = new HashMap<>(1);
		variables.put("cxt",new ScriptContext());
	    variables.put("file", file);
	    String script = getScript(modelId, cmpId);
		if(StringUtils.isBlank(script)) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR,"脚本不允许为空",null);
		}
		Context.getInstance().scriptEngineService.evalGroovyScript(script, variables);
		return null;
	}

	/**
	 * MODELD_VALUE is the model design JSON, and JSONPath picks the importScript of the items
	 * whose id equals cmpId. A missing model or no matching item throws; if several items match,
	 * the first is used.
	 */
	@SuppressWarnings("unchecked")
	String getScript(String modelId,String cmpId ) throws Exception {
		CoreModelDesign model = coreModelDesignService.getEntity(modelId);
		if(null == model) {
			throw new Exception("不存在的:modelId"+modelId);
		}
		JSONObject jsonObject = JSON.parseObject(model.getMODELD_VALUE());
		// cmpId is placed directly into the path text, inside single quotes.
		JSONArray scripts = (JSONArray) JSONPath.eval(jsonObject, "$.items[id='"+cmpId+"'].importScript");
		if(scripts.size()==0) {
			throw new Exception("不存在的cmpId:"+cmpId);
		}
		return scripts.get(0).toString();
	}
	/**
	 * 读取word
	 * @param file
	 * @return
	 * @throws IOException
	 * @throws XmlException
	 * @throws OpenXML4JException
	 */
	@SuppressWarnings("unchecked")
	String readWord7(MultipartFile file) throws IOException,XmlException,OpenXML4JException {
		// Collects the cell text of every table in a .docx: the first row of each table into
		// columns, each later row into its own list. The document is closed in the finally block.
		String text = null;
		InputStream inputStream = null;
		XWPFDocument doc = null;
		List<List<String>> rs = new ArrayList<>();
		List<String> columns = new ArrayList<>();
	    try {
	    	inputStream = file.getInputStream();
	    	doc = new XWPFDocument(inputStream);
			List<XWPFTable> tables = doc.getTables();
			for(int i=0;i<tables.size();i++) {
				List<XWPFTableRow> rows = tables.get(i).getRows();
				for(int j=0;j<rows.size();j++) {
					XWPFTableRow row = rows.get(j);
					List<XWPFTableCell> tableCells = row.getTableCells();
					ArrayList<String> r =  new ArrayList<>();
					rs.add(r);
					for(int n=0 ;n<tableCells.size();n++) {
						XWPFTableCell cell = tableCells.get(n);
						if(j==0) {
							columns.add(cell.getText());
						}else {
							r.add(cell.getText());
						}

					}
				}
			}
	    }finally {
			if (doc!=null) {
	            try {
					doc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
		}
		return text;
	}
	/**
	 * 读取word
	 * @param file
	 * @return
	 * @throws IOException
	 */
	String readWord3(MultipartFile file) throws IOException {
		// Reads the plain text of a legacy .doc with HWPFDocument and closes the input stream in
		// the finally block.
		String textString = null;
		InputStream inputStream = null;
		try {
			inputStream = file.getInputStream();
			HWPFDocument doc = new HWPFDocument(inputStream);
			textString = doc.getText().toString();
		}finally {
			 if (inputStream!=null) {
	            try {
	            	inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
		}
		return textString;
	}
}
