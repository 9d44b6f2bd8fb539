/*
 * Declares the operations that keep physical tables in line with table models. These cover reading
 * a model with its columns, indexes and links, running DDL to create, alter and drop them, and
 * checking what already exists. They also compare model entries with what the database reports and
 * build models from JSON files, URLs or the live schema. The DDL methods return int arrays, and
 * many declare FreeMarker template exceptions beside SQLException. compareColumns yields the same
 * modifyTypes list that updateColumn takes.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.entity.CoreTablesColumn;
import com.quavora.manager.entity.CoreTablesIndex;
import com.quavora.manager.entity.CoreTablesLink;
import com.quavora.manager.exception.InvalidListSizeParamException;
import com.quavora.manager.exception.NotExistsColumnsForTableException;
import com.quavora.z1.core.util.serialize.Serializer;

import freemarker.core.ParseException;
import freemarker.template.MalformedTemplateNameException;
import freemarker.template.TemplateException;
import freemarker.template.TemplateNotFoundException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface CoreDbService {

    /**
     * Each constant names one kind of column difference; one change can carry several, because
     * updateColumn takes them as a list.
     */
    public enum modifyTypes{
        mftCommonts,
        mftDataType,
        mftNull
    }

    CoreTables getTableById(String tableId) throws Exception;

    List<CoreTablesColumn> getTableColumnsById(String tableId) throws Exception;

    CoreTablesColumn getTableColumnById(String RWID);

    List<CoreTablesIndex> getTableIndexsById(String tableId);

    CoreTablesIndex getTableIndexById(String RWID);

    List<CoreTablesLink> getTableLinksById(String tableId);

    CoreTablesLink getTableLinkById(String RWID);

    int[] dropTable(CoreTables tables) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException;

    /**
     * The inner variants take the owning CoreTables explicitly, while their plain counterparts
     * such as dropColumns receive only the element list.
     */
    int[] innerDropColumns(CoreTables tables, List<CoreTablesColumn> columns) throws Exception;

    int[] dropColumns(List<CoreTablesColumn> columns) throws Exception;

    int[] innerAddColumns(CoreTables tables, List<CoreTablesColumn> columns) throws Exception;

    int[] addColumns(List<CoreTablesColumn> columns) throws Exception;

    /**
     * Receives the old and new column together with the list of aspects that differ between them.
     */
    int[] updateColumn(CoreTables tables, CoreTablesColumn oldColumn, CoreTablesColumn newColumn, List<modifyTypes> modifyTypeList) throws Exception;

    int[] innerAddIndexs(CoreTables tables, List<CoreTablesIndex> indexs) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException, InvalidListSizeParamException;

    int[] addIndexs(List<CoreTablesIndex> indexs) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException, InvalidListSizeParamException;

    /**
     * The new list and the old list are passed side by side, and updateLinks uses the same shape.
     */
    int[] updateIndexs(CoreTables tables, List<CoreTablesIndex> indexsList, List<CoreTablesIndex> oldIndexList) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException, InvalidListSizeParamException;

    int[] innerDropIndexs(CoreTables tables, List<CoreTablesIndex> indexs) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException, InvalidListSizeParamException;

    int[] dropIndexs(List<CoreTablesIndex> indexs) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException, InvalidListSizeParamException;

    int[] innerAddLinks(CoreTables tables, List<CoreTablesLink> links) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException, InvalidListSizeParamException;

    int[] addLinks(List<CoreTablesLink> links) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException, InvalidListSizeParamException;

    int[] updateLinks(CoreTables tables, List<CoreTablesLink> linksList, List<CoreTablesLink> oldLinksList) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException, InvalidListSizeParamException;

    int[] updateTable(CoreTables tables) throws Exception;

    int[] innerDropLinks(CoreTables tables, List<CoreTablesLink> links) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException, InvalidListSizeParamException;

    int[] dropLinks(List<CoreTablesLink> links) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException, InvalidListSizeParamException;

    /**
     * The four existence checks return a boxed Boolean and take the owning CoreTables alongside
     * the column, link or index being checked.
     */
    Boolean isTableExists(CoreTables tables) throws Exception;

    Boolean isColumnExists(CoreTables tables, CoreTablesColumn column) throws Exception;

    Boolean isLinkExists(CoreTables tables, CoreTablesLink link) throws Exception;

    Boolean isIndexExists(CoreTables tables, CoreTablesIndex index) throws Exception;

    /**
     * Unlike most members here, it declares no checked exception and returns a primitive int.
     */
    int getTableRecordCount(CoreTables tables);

    int[] createTable(CoreTables tables, List<CoreTablesColumn> columns, List<CoreTablesIndex> indexs, List<CoreTablesLink> links) throws Exception;

    /**
     * Takes only the CoreTables, whereas createTable also receives explicit column, index and link
     * lists.
     */
    int[] createDbTable(CoreTables tables) throws Exception;

    /**
     * Takes no arguments, and besides template and SQL errors it declares
     * NotExistsColumnsForTableException.
     */
    int[] initDataBase() throws IOException, TemplateException, NotExistsColumnsForTableException, SQLException;

    /**
     * Reads the table model of the table with the given name from the database.
     */
    CoreTables getDBTable(String tableName) throws Exception;

    /**
     * Covers the same table as getDBColumns but returns a String-keyed map, and syncColumn takes a
     * map of this type as modelDBColumnMap.
     */
    Map<String, CoreTablesColumn> getDBColumnMap(String tableName) throws Exception;

    List<CoreTablesColumn> getDBColumns(String tableName) throws Exception;

    Map<String, CoreTablesIndex> getDBIndexs(String tableName) throws Exception;

    /**
     * compareIndexs answers with a single Boolean, while compareColumns returns the list of
     * modifyTypes that updateColumn accepts.
     */
    Boolean compareIndexs(CoreTablesIndex oldIndex, CoreTablesIndex newIndex);

    List<modifyTypes> compareColumns(CoreTablesColumn oldColumn, CoreTablesColumn newColumn) throws Exception;

    /**
     * Returns nothing, so the only result a caller can observe is whether it throws.
     */
    void beforeModifyColumnCheck(CoreTablesColumn oldColumn, CoreTablesColumn newColumn) throws Exception;

    /**
     * Reports its outcome as a boolean, unlike the void check above.
     */
    boolean beforeModifyColumnCheckBigFieldType(CoreTablesColumn oldColumn, CoreTablesColumn newColumn) throws Exception;

    void syncColumn(CoreTables tables, CoreTablesColumn column, Map<String, CoreTablesColumn> modelDBColumnMap) throws Exception;

    CoreTables syncTableByDBModel(CoreTables tables) throws Exception;

    /**
     * The JSON-based sync and insert methods take a bigFieldFilePath beside the model, while
     * syncTableByDBModel needs only the CoreTables.
     */
    CoreTables syncTableByJsonModel(CoreTables tables, String bigFieldFilePath) throws Exception;

    void syncIndex(CoreTables tables) throws Exception;

    /**
     * Getter and setter for a single Boolean initSystem property of the service.
     */
    Boolean getInitSystem();

    void setInitSystem(Boolean initSystem);

    void createTableFromJsonModel(CoreTables tables) throws Exception;

    void insertRowFromJsonModelRows(CoreTables tables, String bigFieldFilePath) throws Exception;

    /**
     * Takes the same arguments as insertRowFromJsonModelRows.
     */
    void insertOrUpdateRowFromJsonModelRows(CoreTables tables, String bigFieldFilePath) throws Exception;

    void insertModelFromJsonModel(CoreTables tables) throws Exception;

    /**
     * The overloads take the model either as read from JSON with its big-field path, a file or a URL.
     */
    void syncModelFromJsonModel(CoreTables jsonModel, String bigFieldFilePath) throws Exception;

    void syncModelFromJsonModel(File file) throws Exception;

    void syncModelFromJsonModel(URL url) throws Exception;

    void syncModelIndexFromJsonModel(CoreTables modelTables) throws Exception;

    Serializer getNewModelSerializer();

    /**
     * Takes a database name and returns plain strings, whereas getTableModelFromDataBaseStructure
     * returns full CoreTables models for a schema.
     */
    List<String> getAllTable(String database) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException, SQLException;

    List<CoreTables> getTableModelFromDataBaseStructure(String schemaName) throws Exception;

    /**
     * Works from a plain column list, without any CoreTables, and returns String-to-String pairs.
     */
    Map<String, String> getBigFieldColumnNames(List<CoreTablesColumn> columnList);

}
