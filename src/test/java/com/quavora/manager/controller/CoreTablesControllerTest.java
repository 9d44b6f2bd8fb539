/*
 * Tests the table-model designer: models stored in CORE_TABLES with their columns, indexes and
 * links, and the modifytodb call that turns a model into real DDL, which is checked through
 * information_schema. addModel creates a model with a given MX_BIAOLX type and optional parent,
 * createTable also builds its physical table, and columnType reads the actual column definition
 * from the connected schema. The tests cover the catalog tree and parent chains, column and index
 * DDL with removal rules and resync, and a zip export and import that restores data and foreign
 * keys. Each test uses its own table names, so the tests do not clash.
 */
package com.quavora.manager.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.mock.web.MockMultipartFile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;

class CoreTablesControllerTest extends ManagerTestBase {
	/**
	 * RWID of the field-type list passed to queryfielddatatypeList.
	 */
	static final String FIELD_TYPES = "078405A1ABD83704A8136F74ACA5828A";

	private JSONObject addModel(String name, int type, String parent) throws Exception {
		// A HashMap copy so the optional parent can be added; every model uses RWID as its key
		// column and its name plus a suffix as its display name.
		Map<String, Object> model = new HashMap<>(Map.of("MX_BIANH", name, "MX_MINGC", name + "表", "MX_BIAOLX", type, "MX_ZHUJZD", "RWID"));
		if (parent != null) {
			model.put("SYS_PARENTID", parent);
		}
		return (JSONObject) ok(put("/manager/coretables/add"), model);
	}

	private String createTable(String name) throws Exception {
		String id = addModel(name, 0, null).getString("RWID");
		// Builds the physical table from the model.
		ok(post("/manager/coretables/modifytodb"), Map.of("tbid", id));
		return id;
	}

	private String columnType(String table, String column) {
		// DATABASE() limits the lookup to the connected schema; queryForObject throws when the
		// column is absent.
		return jdbc.queryForObject("SELECT COLUMN_TYPE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA=DATABASE()"
				+ " AND TABLE_NAME=? AND COLUMN_NAME=?", String.class, table, column);
	}

	@Test
	void tableModelsAndCatalogTree() throws Exception {
		String catalog = addModel("C_B1", 2, null).getString("RWID");
		String other = addModel("C_B2", 2, null).getString("RWID");
		JSONObject table = addModel("T_B1", 0, catalog);
		String id = table.getString("RWID");
		// SYS_PARENTS chains the ancestor ids with underscores and ends with the row's own id,
		// here catalog id, underscore, table id.
		assertEquals(catalog + "_" + id, table.getString("SYS_PARENTS"));
		JSONArray columns = (JSONArray) ok(get("/manager/coretablescolumn/query").param("MXZD_TABLEID", id), null);
		assertTrue(columns.stream().anyMatch(c -> "RWID".equals(((JSONObject) c).getString("MXZD_BIANH"))));
		// The name check ignores case, since t_b1 finds T_B1, and a free name answers with state
		// ERROR.
		assertEquals("表名已存在", call(post("/manager/coretables/querytablenameexists"), Map.of("RWID", "x", "MX_BIANH", "t_b1")).getString("msg"));
		assertEquals("ERROR", call(post("/manager/coretables/querytablenameexists"), Map.of("RWID", "x", "MX_BIANH", "T_FREE")).getString("state"));
		table.put("MX_MINGC", "改名");
		ok(post("/manager/coretables/modify"), table);
		assertEquals("改名", ((JSONArray) ok(get("/manager/coretables/query").param("MX_BIANH", "T_B1"), null)).getJSONObject(0).getString("MX_MINGC"));
		// queryext takes comma-separated ids and returns one row per id.
		assertEquals(2, ((JSONArray) ok(post("/manager/coretables/queryext").param("RWID", id + "," + catalog), null)).size());

		// Moving the catalog under other also rewrites the chains of its descendants, so the
		// table's chain becomes other, catalog, table.
		ok(post("/manager/coretables/drag"), Map.of("RWID", catalog, "SYS_PARENTID", other, "SYS_PARENTS", other + "_" + catalog));
		assertEquals(other + "_" + catalog + "_" + id, jdbc.queryForObject("SELECT SYS_PARENTS FROM CORE_TABLES WHERE RWID=?", String.class, id));

		JSONObject tree = addModel("T_BT", 1, null);
		ok(post("/manager/coretables/modifytodb"), Map.of("tbid", tree.getString("RWID")));
		tree.put("MX_BIANH", "T_BT2");
		ok(post("/manager/coretables/modify"), tree);
		// querytabledetail still reports bTable 1 after the tree model's MX_BIANH has changed.
		assertEquals("1", ((JSONObject) ok(get("/manager/coretables/querytabledetail").param("MXZD_TABLEID", tree.getString("RWID")).param("RWID", "x"), null)).getString("bTable"));

		// Removing a model also deletes its column rows.
		ok(delete("/manager/coretables/remove"), Map.of("id", id));
		assertEquals(0, ((JSONArray) ok(get("/manager/coretables/query").param("MX_BIANH", "T_B1"), null)).size());
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM CORE_TABLES_COLUMNS WHERE MXZD_TABLEID=?", Integer.class, id));
	}

	@Test
	void ddlOfColumnsIndexesAndLinks() throws Exception {
		String id = createTable("T_B2");
		// The RWID key column becomes varchar(32).
		assertEquals("varchar(32)", columnType("T_B2", "RWID"));
		JSONObject detail = (JSONObject) ok(get("/manager/coretables/querytabledetail").param("MXZD_TABLEID", id).param("RWID", "x"), null);
		assertEquals("1", detail.getString("bTable"));

		// With STRING(X), MXZD_ZIDCD gives the length, so 50 becomes varchar(50).
		JSONObject column = (JSONObject) ok(put("/manager/coretablescolumn/add"), Map.of("MXZD_TABLEID", id, "MXZD_BIANH", "NAME",
				"MXZD_MINGC", "名称", "MXZD_ZIDLX", "STRING(X)", "MXZD_ZIDCD", 50, "MXZD_YUNXWK", 1));
		ok(post("/manager/coretables/modifytodb"), Map.of("tbid", id));
		assertEquals("varchar(50)", columnType("T_B2", "NAME"));
		// Reloads the stored column row so that modify sends every field, including MXZD_SHIFCJ,
		// which is 1 once the column exists in the table.
		column = jdbc.queryForList("SELECT * FROM CORE_TABLES_COLUMNS WHERE RWID=?", column.getString("RWID")).stream()
				.map(JSONObject::new).findFirst().get();
		assertEquals(1, column.getIntValue("MXZD_SHIFCJ"));
		column.put("MXZD_ZIDCD", 80);
		// Modifying a column that already exists alters the table at once, without another
		// modifytodb.
		ok(post("/manager/coretablescolumn/modify"), column);
		assertEquals("varchar(80)", columnType("T_B2", "NAME"));

		JSONArray keys = (JSONArray) ok(get("/manager/coretablescolumn/querycolumnkeyvalueslist").param("MXZD_TABLEID", id), null);
		JSONArray noPk = (JSONArray) ok(get("/manager/coretablescolumn/findcolumnkeyvaluesfilterpklist").param("MXZD_TABLEID", id), null);
		// The filtered list is the full key list minus exactly one entry, the primary key.
		assertEquals(keys.size() - 1, noPk.size());
		JSONArray types = (JSONArray) ok(get("/manager/coretablescolumn/queryfielddatatypeList").param("RWID", FIELD_TYPES).param("bFilterPK", "1"), null);
		assertTrue(types.toJSONString().contains("STRING(X)"));
		// bFilterPK=1 drops the PK type while STRING(X) stays.
		assertFalse(types.stream().anyMatch(t -> "PK".equals(((JSONObject) t).getString("CODE"))));

		// MXSY_SHIFWY 1 yields a unique index, NON_UNIQUE 0; the index name is taken from the
		// response.
		JSONObject index = (JSONObject) ok(put("/manager/coretablesindex/add"), Map.of("MXSY_TABLEID", id, "MXSY_ZIDLB", "NAME", "MXSY_SHIFWY", 1));
		ok(post("/manager/coretables/modifytodb"), Map.of("tbid", id));
		String indexName = index.getString("MXSY_BIANH");
		assertEquals(0, jdbc.queryForObject("SELECT NON_UNIQUE FROM information_schema.STATISTICS WHERE TABLE_SCHEMA=DATABASE()"
				+ " AND TABLE_NAME='T_B2' AND INDEX_NAME=?", Integer.class, indexName));
		String am = ((JSONObject) ok(put("/manager/coretablescolumn/add"), Map.of("MXZD_TABLEID", id, "MXZD_BIANH", "AM", "MXZD_ZIDLX", "INTEGER", "MXZD_YUNXWK", 1))).getString("RWID");
		ok(post("/manager/coretables/modifytodb"), Map.of("tbid", id));
		// Removing a column that is already in the table drops it from the table at once.
		ok(delete("/manager/coretablescolumn/remove"), Map.of("id", am));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME='T_B2' AND COLUMN_NAME='AM'", Integer.class));
		// NAME is refused while the unique index still covers it.
		assertTrue(call(delete("/manager/coretablescolumn/remove"), Map.of("id", column.getString("RWID"))).getString("msg").contains("依赖字段[NAME]"));
		String sys = jdbc.queryForObject("SELECT RWID FROM CORE_TABLES_COLUMNS WHERE MXZD_TABLEID=? AND MXZD_BIANH='SYS_STATUS'", String.class, id);
		// System columns that come with the model, such as SYS_STATUS, are refused.
		assertEquals("选择的字段中包含系统字段【SYS_STATUS】，不可删除", call(delete("/manager/coretablescolumn/remove"), Map.of("id", sys)).getString("msg"));
		ok(delete("/manager/coretablesindex/remove"), Map.of("id", index.getString("RWID")));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM information_schema.STATISTICS WHERE TABLE_SCHEMA=DATABASE()"
				+ " AND TABLE_NAME='T_B2' AND INDEX_NAME=?", Integer.class, indexName));

		// The link is only added, queried and removed as a model row; modifytodb is not run for
		// it.
		JSONObject link = (JSONObject) ok(put("/manager/coretableslink/add"), Map.of("MXYS_TABLEID", id, "MXYS_BIANH", "FK_B2",
				"MXYS_XUYGLZD", "NAME", "MXYS_GUANLB", "T_B1", "MXYS_GUANLBZD", "RWID"));
		assertEquals(1, ((JSONArray) ok(get("/manager/coretableslink/query").param("MXYS_TABLEID", id), null)).size());
		ok(delete("/manager/coretableslink/remove"), Map.of("id", link.getString("RWID")));
		assertEquals(0, ((JSONArray) ok(get("/manager/coretableslink/query").param("MXYS_TABLEID", id), null)).size());

		jdbc.execute("ALTER TABLE T_B2 DROP COLUMN NAME");
		// syncmodle re-creates the column dropped outside the model, with its modelled type
		// varchar(80).
		ok(get("/manager/coretables/syncmodle"), null);
		assertEquals("varchar(80)", columnType("T_B2", "NAME"));
	}

	@Test
	void exportAndImportModels() throws Exception {
		// T_B3 stays a model until its columns and link exist, while T_B4 is created at once as
		// the link target.
		String id = addModel("T_B3", 0, null).getString("RWID"), order = createTable("T_B4");
		for (String c : List.of("MEMO", "note", "ORDER_ID")) {
			// ORDER_ID gets the PK type and the others TEXT; the lower-case note checks that the
			// case of a column name survives export and import.
			ok(put("/manager/coretablescolumn/add"), Map.of("MXZD_TABLEID", id, "MXZD_BIANH", c, "MXZD_ZIDLX", c.equals("ORDER_ID") ? "PK" : "TEXT", "MXZD_YUNXWK", 1));
		}
		ok(put("/manager/coretableslink/add"), Map.of("MXYS_TABLEID", id, "MXYS_BIANH", "FK_B3", "MXYS_XUYGLZD", "ORDER_ID", "MXYS_GUANLB", "T_B4", "MXYS_GUANLBZD", "RWID"));
		ok(post("/manager/coretables/modifytodb"), Map.of("tbid", id));
		jdbc.update("INSERT INTO T_B4 (RWID) VALUES ('O1')");
		// MEMO ends in CR LF, so the round trip must keep control characters, and SYS_SORT 7
		// checks a number.
		jdbc.update("INSERT INTO T_B3 (RWID, SYS_SORT, MEMO, note, ORDER_ID) VALUES ('R1', 7, 'm\r\n', 'first', 'O1')");
		// Each exported table comes with a row filter, and 1=1 exports every row.
		String tbids = JSON.toJSONString(List.of(Map.of("RWID", id, "dataFilterCnd", "1=1"), Map.of("RWID", order, "dataFilterCnd", "1=1")));
		byte[] zip = mvc.perform(admin(post("/manager/coretables/exportmodel").param("tbids", tbids))).andReturn().getResponse().getContentAsByteArray();
		// Each table's rows sit in a zip entry whose name ends in the table name plus .json.
		String model = entry(zip, "T_B3.json");
		assertTrue(model.contains("\"R1\""), model);
		assertTrue(entry(mvc.perform(admin(get("/manager/coretables/exportallmodel"))).andReturn().getResponse().getContentAsByteArray(),
				"CORE_VERSION.json").contains("CORE_VERSION"));

		// A table that holds rows cannot be removed.
		assertEquals("表[T_B3]存在数据,无法删除", call(delete("/manager/coretables/remove"), Map.of("id", id)).getString("msg"));
		// Both tables are emptied and removed and physical T_B3 is gone, so the import must
		// rebuild the tables, rows and foreign key from the zip alone.
		jdbc.update("DELETE FROM T_B3");
		jdbc.update("DELETE FROM T_B4");
		ok(delete("/manager/coretables/remove"), Map.of("id", id));
		ok(delete("/manager/coretables/remove"), Map.of("id", order));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM information_schema.TABLES WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME='T_B3'", Integer.class));
		// An empty parent_tbid imports the models without a parent.
		ok(multipart("/manager/coretables/importmodel").file(new MockMultipartFile("file", "model.zip", "application/zip", zip)).param("parent_tbid", ""), null);
		assertEquals(Map.of("SYS_SORT", 7, "MEMO", "m\r\n", "note", "first", "RWID", "O1"), jdbc.queryForMap("SELECT T_B3.SYS_SORT, MEMO, note, T_B4.RWID FROM T_B3 JOIN T_B4 ON ORDER_ID=T_B4.RWID"));
		assertTrue(jdbc.queryForMap("SHOW CREATE TABLE T_B3").get("Create Table").toString().contains("CONSTRAINT `FK_B3` FOREIGN KEY (`ORDER_ID`) REFERENCES `T_B4`"));
		// The rebuilt foreign key is enforced, so an ORDER_ID missing from T_B4 is rejected.
		assertThrows(DataIntegrityViolationException.class, () -> jdbc.update("INSERT INTO T_B3 (RWID, ORDER_ID) VALUES ('R2', 'NONE')"));
		// The model row comes back with its original RWID.
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(1) FROM CORE_TABLES WHERE RWID=?", Integer.class, id));
	}

	/**
	 * Returns the first entry whose name ends with the given name, read as UTF-8, and fails the
	 * test if no entry matches.
	 */
	private static String entry(byte[] zip, String name) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				if (e.getName().endsWith(name)) {
					return new String(in.readAllBytes(), "UTF-8");
				}
			}
		}
		throw new AssertionError(name + " not in zip");
	}
}
