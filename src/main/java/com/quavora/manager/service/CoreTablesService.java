/*
 * Service for table models. It keeps model definitions in step with the database, exports them
 * with big-field files into zip archives, and imports them back from zips, files or URLs. It also
 * initialises the system for all tables or for named ones, scans or exports a schema, stores JDBC
 * settings, resets the data source, and reads table rows by id or by page.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreTables;
import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.common.PageParams;
import com.quavora.z1.core.common.entity.CoreJdbcVo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface CoreTablesService extends BaseService<CoreTables> {
	CoreTables modifyToDB(String id) throws Exception;

	void syncTableModle();

	List<CoreTables> getTableModel() throws Exception;

	List<CoreTables> getTableModel(String[] tbids) throws Exception;

	List<CoreTables> getTableModelAndBigfieldFiles(List<CoreTables> tables, String bigfieldPath) throws Exception;

	File exportModelZip(String path) throws Exception;

	File exportModelZip(List<CoreTables> tables, String dir) throws Exception;

	File exportModelZip(List<CoreTables> tables, String dir, String name) throws Exception;

	void importModelZip(String path) throws Exception;

	RetVo initSystem() throws Exception;

	RetVo initSystem(List<String> tbnames) throws Exception;

	void scanModel() throws Exception;

	File exportDb2ModelZip(String outPutDir, String schemaName) throws IOException, Exception;

	void resetDataSource() throws SQLException;

	void saveJdbc(CoreJdbcVo jdbcVo) throws Exception;

	/**
	 * The list form returns CoreTables entries, while the single-id overload below returns one
	 * Boolean for one table.
	 */
	List<CoreTables> isSyncTableModelToDB(List<CoreTables> tables) throws Exception;

	Boolean isSyncTableModelToDB(String tabId) throws Exception;

	Boolean isExistsTableName(String tbId, String tableName) throws Exception;

	int modifySysSortValueNotNull() throws Exception;

	List<CoreTables> findListExt(Map<String, Object> map) throws Exception;

	boolean checkTableDataFilterCnd(String rowid, String datafilterCnd) throws Exception;

	void importModelFile(URL url) throws Exception;

	void modifyModelType(CoreTables oldtb, CoreTables entity) throws Exception;

	/**
	 * Overload of saveJdbc taking the manager entity CoreJdbcVo rather than the core common one;
	 * both types share a simple name, so the argument's declared type picks the overload.
	 */
	void saveJdbc(com.quavora.manager.entity.CoreJdbcVo jdbcTmp) throws Exception;

	void setSysInitVersion(String certSysVersion) throws Exception;

	Map<String, URL> getCreatedTablesByModelFile(List<URL> firstInitModels) throws Exception;

	List<CoreTables> findListByTableNames(List<String> tbNames) throws Exception;

	void DragTable(CoreTables tables) throws Exception;

	CoreTables fromFile(String filePath) throws Exception;

	/**
	 * Rows come back as LinkedHashMap, which keeps its keys in insertion order.
	 */
	List<LinkedHashMap<String, Object>> getTableDataById(String tableName, String rwid);

	List<LinkedHashMap<String, Object>> getTableData(String tableName, PageParams pageParams);

}
