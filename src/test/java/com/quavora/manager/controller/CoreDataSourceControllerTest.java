/*
 * Tests the /manager/coredatasource endpoints end to end. Each test builds a fresh table and a
 * designer model through the manager's own table-model and model-design endpoints, then queries,
 * posts, runs SQL commands and exports through that model's components. Rows are seeded and
 * checked directly with JdbcTemplate, and every request runs as the admin through the base class.
 * The tests share one database and never drop their tables, so each test uses its own table name.
 */
package com.quavora.manager.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;
import com.quavora.z1.core.util.UtilServiceImpl;

class CoreDataSourceControllerTest extends ManagerTestBase {
	static final String BASE = "/manager/coredatasource/";

	/**
	 * The configured SM2 public key, as hex of an encoded curve point, used to encrypt the SQL
	 * sent to querySqlC.
	 */
	@Value("${security.sm2.publickey}")
	String publicKey;

	/** A table T (columns NAME, AMOUNT) made through the table models, and a model with its data source ds1 and DAOs. */
	private String[] tableAndModel(String table) throws Exception {
		// The RWID in the add answer is the table model id that the columns, the DAOs and
		// modifytodb all refer to.
		String tb = ((JSONObject) ok(put("/manager/coretables/add"), Map.of("MX_BIANH", table, "MX_MINGC", table + "表", "MX_BIAOLX", 0, "MX_ZHUJZD", "RWID")))
				.getString("RWID");
		// NAME is 50 long, which lets postThroughDaosWithVerificationsAndDataLogs get an
		// 80-character name rejected by the database.
		ok(put("/manager/coretablescolumn/add"), Map.of("MXZD_TABLEID", tb, "MXZD_BIANH", "NAME", "MXZD_MINGC", "名称", "MXZD_ZIDLX", "STRING(X)", "MXZD_ZIDCD", 50, "MXZD_YUNXWK", 1));
		ok(put("/manager/coretablescolumn/add"), Map.of("MXZD_TABLEID", tb, "MXZD_BIANH", "AMOUNT", "MXZD_MINGC", "金额", "MXZD_ZIDLX", "INTEGER", "MXZD_YUNXWK", 1));
		// modifytodb creates the physical table from the model's columns; the tests insert into it
		// with JdbcTemplate right after.
		ok(post("/manager/coretables/modifytodb"), Map.of("tbid", tb));
		// Sent as a formula rather than a value: each insert evaluates this expression to a fresh
		// 32-character uppercase id.
		String rwid = "java.util.UUID.randomUUID().toString().replace('-','').toUpperCase()";
		// dIns inserts with a formula RWID and two verifications; dCopy, a child of dIns, writes a
		// second row named NAME-copy with the same AMOUNT; dUpd keys on RWID and appends ! to
		// NAME; dDel deletes by the #{RWID} parameter. Every DAO except dCopy has isDataLog set.
		JSONArray daos = JSON.parseArray("[{id:'dIns',name:'新增',type:'insert',tableId:'" + tb + "',isDataLog:true,"
				+ "fields:[{name:'RWID',isFormular:true,value:\"" + rwid + "\"},{name:'NAME'},{name:'AMOUNT'}],"
				+ "verifications:[{name:'名称',priority:2,formula:'binding.variables.NAME!=null',msg:'名称必填'},{name:'金额',priority:1,formula:'(AMOUNT as int)>0',msg:'金额须大于0'}]},"
				+ "{id:'dCopy',name:'副本',parentId:'dIns',type:'insert',tableId:'" + tb + "',fields:[{name:'RWID',isFormular:true,value:\"" + rwid + "\"},"
				+ "{name:'NAME',isFormular:true,value:\"NAME+'-copy'\"},{name:'AMOUNT'}]},"
				+ "{id:'dUpd',name:'修改',type:'update',tableId:'" + tb + "',isDataLog:true,keys:['RWID'],fields:[{name:'RWID'},{name:'NAME',isFormular:true,value:\"NAME+'!'\"},{name:'AMOUNT'}]},"
				+ "{id:'dDel',name:'删除',type:'delete',tableId:'" + tb + "',isDataLog:true,fields:[{name:'RWID',value:'#{RWID}'}]}]");
		JSONObject page = new JSONObject();
		page.put("xtype", "DesignerPage");
		page.put("id", "p");
		// ds1 holds the DAOs and adds AMOUNT >= #{AMOUNT} only when AMOUNT is given (&gt; is the
		// XML escape for > in the <if> block). cmd1's sqlScript is itself a quoted literal to be
		// evaluated into SQL. ds2 selects a column NOPE that the table lacks, and ds3 is ds1's
		// query with isServerCached set.
		page.put("items", List.of(Map.of("id", "ds1", "dao", daos,
				"sql", "SELECT RWID, NAME, AMOUNT FROM " + table + " WHERE 1=1 <if test=\"AMOUNT != null\">AND AMOUNT &gt;= #{AMOUNT}</if>"),
				Map.of("id", "cmd1", "sqlScript", "'UPDATE " + table + " SET AMOUNT=AMOUNT+#{add} WHERE NAME=#{NAME}'"), Map.of("id", "ds2", "sql", "SELECT NOPE FROM " + table),
				Map.of("id", "ds3", "isServerCached", true, "sql", "SELECT RWID, NAME, AMOUNT FROM " + table)));
		// The model id is chosen here, so the add answer does not need to be read back.
		String model = UtilServiceImpl.getUUID();
		ok(put("/manager/coremodeldesign/add"), Map.of("RWID", model, "OBJCODE", table, "OBJNAME", table, "MODELD_VALUE", page.toJSONString()));
		return new String[] { tb, model };
	}

	/**
	 * Posts one record to ds1 in the envelope the post endpoint reads; __state picks which DAO
	 * type runs (insert, update or delete). The whole answer is returned, so callers can check
	 * error messages too.
	 */
	private JSONObject post1(String model, String state, Map<String, Object> data) throws Exception {
		return call(post(BASE + "post"), List.of(Map.of("__modelId", model, "__dsId", "ds1", "__state", state, "__ext", Map.of(), "__data", data,
				"__org", Map.of(), "__pageparam", Map.of())));
	}

	/**
	 * Queries ds1 of the model. The extra keys become page parameters and can override dsId, as
	 * the nope and ds2 checks do.
	 */
	private JSONObject query(String model, Map<String, Object> extra) throws Exception {
		Map<String, Object> params = new HashMap<>(Map.of("modelId", model, "dsId", "ds1"));
		params.putAll(extra);
		return call(post(BASE + "query"), params);
	}

	@Test
	void queryColumnsOfEncryptedSqlAndDaoCheck() throws Exception {
		String[] ids = tableAndModel("T_F1");
		// Five rows with AMOUNT 1 to 5, named odd1, even2, odd3, even4, odd5.
		for (int i = 1; i <= 5; i++) {
			jdbc.update("INSERT INTO T_F1 (RWID, NAME, AMOUNT) VALUES (?, ?, ?)", "F1R" + i, i % 2 == 0 ? "even" + i : "odd" + i, i);
		}
		// AMOUNT 2 turns on ds1's filter, AMOUNT >= 2, which leaves 4 rows. Page 1 with a limit of
		// 2, sorted by AMOUNT descending, gives 5 and 4, while total counts all 4 matches.
		JSONObject page = query(ids[1], Map.of("AMOUNT", 2, "page", 1, "limit", 2, "sort", List.of(Map.of("AMOUNT", "desc"))));
		assertEquals(4, page.getIntValue("total"));
		assertEquals(List.of(5, 4), page.getJSONArray("obj").stream().map(r -> ((JSONObject) r).getIntValue("AMOUNT")).toList());
		// quickQuery for "odd" keeps odd3 and odd5 of the rows with AMOUNT >= 2, and advQuery
		// lessThan 5 then drops odd5, leaving odd3.
		JSONArray rows = query(ids[1], Map.of("AMOUNT", 2, "query", Map.of("quickQuery", List.of(Map.of("name", "NAME", "val", "odd")),
				"advQuery", List.of(Map.of("name", "AMOUNT", "type", "lessThan", "val", 5))))).getJSONArray("obj");
		assertEquals(List.of("odd3"), rows.stream().map(r -> ((JSONObject) r).getString("NAME")).toList(), "the filter keeps the page's own #{AMOUNT}");
		// An unknown dsId is answered with a message naming it; ds2's bad column comes back inside
		// the database error text.
		assertEquals("请求确认数据源[nope]是否设置SQL", query(ids[1], Map.of("dsId", "nope")).getString("msg"));
		assertTrue(query(ids[1], Map.of("dsId", "ds2")).getString("msg").contains("NOPE"));

		// The SQL is encrypted with SM2 in C1C3C2 order under the configured key. substring(2)
		// drops the first byte, two hex digits, of BouncyCastle's output, which is the
		// uncompressed-point marker of C1.
		X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(curve.getCurve().decodePoint(Hex.decode(publicKey)),
				new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN())), new SecureRandom()));
		byte[] plain = "SELECT NAME AS N, AMOUNT, 1 AS ONE FROM T_F1 WHERE NAME=#{NAME}".getBytes(StandardCharsets.UTF_8);
		String cipher = Hex.toHexString(engine.processBlock(plain, 0, plain.length)).substring(2);
		// querySqlC decrypts and runs the SQL with NAME bound to x, and returns one entry per
		// result column in select order. The alias N keeps its name but takes NAME's title from
		// the table model, while ONE, which has no model column, is typed INTEGER from the result.
		JSONArray columns = (JSONArray) ok(post(BASE + "querySqlC"), Map.of("sql", cipher, "paramItemArry", List.of(Map.of("field", "NAME", "type", "string", "val", "x"))));
		assertEquals(List.of("N", "AMOUNT", "ONE"), columns.stream().map(c -> ((JSONObject) c).getString("MXZD_BIANH")).toList());
		assertEquals("名称", columns.getJSONObject(0).getString("MXZD_MINGC"));
		assertEquals("INTEGER", columns.getJSONObject(2).getString("MXZD_ZIDLX"));

		assertEquals("OK", call(post(BASE + "checkdao"), Map.of("dao", List.of(Map.of("name", "好", "type", "insert", "tableId", ids[0],
				"fields", List.of(Map.of("name", "RWID"), Map.of("name", "NAME")))))).getString("state"));
		// All problems of all DAOs are reported, joined by <br>, in DAO order. The first DAO has
		// no tableId. The second repeats NAME, names a column NOPE that the table model lacks, has
		// an empty field name, and lacks RWID; each of these gives its own message.
		JSONObject bad = call(post(BASE + "checkdao"), Map.of("dao", List.of(Map.of("name", "无表", "type", "insert", "fields", List.of()),
				Map.of("name", "坏", "type", "insert", "tableId", ids[0], "fields", List.of(Map.of("name", "NAME"), Map.of("name", "NAME"), Map.of("name", "NOPE"), Map.of("name", ""))))));
		assertEquals("ERROR", bad.getString("state"));
		assertEquals(List.of("【无表】缺少更新表!", "【坏】字段【NAME】重复!", "【坏】表模型【T_F1表】 不存在字段【NOPE】，请检查!", "【坏】缺少更新字段或更新字段为空!",
				"【坏】缺少必填字段【RWID】，请重新配置"), List.of(bad.getString("msg").split("<br>")));
	}

	@Test
	void advancedQueryInCustomAndRepeatedFields() throws Exception {
		String[] ids = tableAndModel("T_A1");
		// 'O''Neil' is SQL escaping; the stored name is O'Neil, so the in filter below has to
		// quote a value that contains an apostrophe.
		jdbc.update("INSERT INTO T_A1 (RWID, NAME, AMOUNT) VALUES ('A1', 'O''Neil', 1), ('A2', 'b', 2), ('A3', 'c', 3)");
		Map<String, Object> sort = Map.of("sort", List.of(Map.of("AMOUNT", "asc")));
		Map<String, Object> in = new HashMap<>(sort);
		// The in type splits val on commas, so O'Neil and c both match.
		in.put("query", Map.of("advQuery", List.of(Map.of("name", "NAME", "type", "in", "val", "O'Neil,c"))));
		assertEquals(List.of("O'Neil", "c"), names(query(ids[1], in)));
		Map<String, Object> custom = new HashMap<>(sort);
		// A custom entry adds raw SQL beside the field filters: AMOUNT > 1 and NAME <> 'b' leave
		// only c.
		custom.put("query", Map.of("advQuery", List.of(Map.of("name", "AMOUNT", "type", "greaterThan", "val", 1), Map.of("custom", "NAME <> 'b'"))));
		assertEquals(List.of("c"), names(query(ids[1], custom)));
		// The custom OR has to be grouped as a whole. AMOUNT < 3 with (b OR c) gives b alone;
		// without the grouping, c with AMOUNT 3 would also match through the OR.
		custom.put("query", Map.of("advQuery", List.of(Map.of("name", "AMOUNT", "type", "lessThan", "val", 3), Map.of("custom", "NAME = 'b' OR NAME = 'c'"))));
		assertEquals(List.of("b"), names(query(ids[1], custom)));
		// Double quotes and a $ in custom SQL must reach the database unchanged; no row is named
		// US$, so only c comes back.
		custom.put("query", Map.of("advQuery", List.of(Map.of("custom", "NAME IN (\"c\", 'US$')"))));
		assertEquals(List.of("c"), names(query(ids[1], custom)), "quotes and a dollar sign in the SQL");
		// ds3 is server-cached, yet each filtered query must bind its own value instead of reusing
		// an earlier result: b and then c each return only themselves.
		Map<String, Object> cached = new HashMap<>(Map.of("dsId", "ds3"));
		assertEquals(3, names(query(ids[1], cached)).size());
		for (String name : List.of("b", "c")) {
			cached.put("query", Map.of("advQuery", List.of(Map.of("name", "NAME", "type", "in", "val", name))));
			assertEquals(List.of(name), names(query(ids[1], cached)), "a server-cached data source with bound values");
		}
		// Two between filters on the same field both apply: 1..2 and 2..3 overlap only at AMOUNT
		// 2, which is row b.
		Map<String, Object> between = new HashMap<>(sort);
		between.put("query", Map.of("advQuery", List.of(Map.of("name", "AMOUNT", "type", "between", "val", 1, "val1", 2),
				Map.of("name", "AMOUNT", "type", "between", "val", 2, "val1", 3))));
		assertEquals(List.of("b"), names(query(ids[1], between)));
		// Sent as raw JSON so that AMOUNT is present but null. ds1's <if> then skips it, and the
		// lessThan 3 filter on the same name still applies, giving O'Neil (1) and b (2).
		assertEquals(List.of("O'Neil", "b"), names(call(post(BASE + "query"), "{\"modelId\":\"" + ids[1] + "\",\"dsId\":\"ds1\",\"AMOUNT\":null,\"sort\":[{\"AMOUNT\":\"asc\"}],"
				+ "\"query\":{\"advQuery\":[{\"name\":\"AMOUNT\",\"type\":\"lessThan\",\"val\":3}]}}")), "an empty page field of the same name");
	}

	private static List<String> names(JSONObject page) {
		return page.getJSONArray("obj").stream().map(r -> ((JSONObject) r).getString("NAME")).toList();
	}

	@Test
	void postThroughDaosWithVerificationsAndDataLogs() throws Exception {
		String[] ids = tableAndModel("T_F2");
		// The insert runs dIns and then its child dCopy.
		assertEquals("OK", post1(ids[1], "insert", new HashMap<>(Map.of("NAME", "a", "AMOUNT", 3))).getString("state"));
		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM T_F2 WHERE NAME='a'");
		String rwid = (String) row.get("RWID");
		assertEquals(32, rwid.length());
		assertEquals(3, jdbc.queryForObject("SELECT AMOUNT FROM T_F2 WHERE NAME='a-copy'", Integer.class), "the child DAO ran with its parent");
		// AMOUNT 0 with no NAME breaks both verifications, but only the AMOUNT message comes back,
		// because that is the priority 1 rule.
		assertEquals("[金额须大于0]", post1(ids[1], "insert", Map.of("AMOUNT", 0)).getString("msg"));
		// With AMOUNT 1, the NAME rule is the one that fails.
		assertEquals("[名称必填]", post1(ids[1], "insert", Map.of("AMOUNT", 1)).getString("msg"));
		// 80 characters overflow the 50-long NAME column, so the database rejects the row and its
		// error text is passed back.
		assertTrue(post1(ids[1], "insert", Map.of("NAME", "x".repeat(80), "AMOUNT", 1)).getString("msg").contains("too long"));
		// Only the first of these four inserts succeeded, and it logged once. dCopy has no
		// isDataLog, so its row adds no log.
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(1) FROM CORE_BIAODYWRZ WHERE BIAOMXBH='T_F2'", Integer.class), "a rejected row writes no log");

		// NOTE1 is not a dUpd field and is ignored. AMOUNT is not sent, and the next checks show
		// that a field missing from the data keeps its stored value.
		assertEquals("OK", post1(ids[1], "update", JSON.parseObject("{\"RWID\":\"" + rwid + "\",\"NAME\":\"b\",\"NOTE1\":1}")).getString("state"));
		// dUpd's formula appends ! to the posted NAME, so b is stored as b!.
		assertEquals("b!", jdbc.queryForObject("SELECT NAME FROM T_F2 WHERE RWID=?", String.class, rwid));
		assertEquals(3, jdbc.queryForObject("SELECT AMOUNT FROM T_F2 WHERE RWID=?", Integer.class, rwid));
		assertEquals("OK", post1(ids[1], "delete", Map.of("RWID", rwid)).getString("state"));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM T_F2 WHERE RWID=?", Integer.class, rwid));

		// One log each for the insert, update and delete of this RWID, ordered by text. Each log
		// carries the table model id and the admin's org, and the texts name the table and field
		// titles with their new or changed values.
		List<Map<String, Object>> logs = jdbc.queryForList("SELECT * FROM CORE_BIAODYWRZ WHERE YEWDID=? ORDER BY RIZNR", rwid);
		assertEquals(3, logs.size());
		assertEquals(ids[0], logs.get(0).get("BIAOMXID"));
		assertEquals("9C876276D8884BFF94DF343E2A4EED7D", logs.get(0).get("ORGID"));
		String text = logs.stream().map(l -> (String) l.get("RIZNR")).toList().toString();
		for (String part : List.of("新增【T_F2表】数据:", "【名称】为【a】", "修改【T_F2表】数据:", "【名称】修改为【b!】", "删除【T_F2表】数据:", "【名称】为【b!】")) {
			assertTrue(text.contains(part), text);
		}
		// No log text may end with a comma left over from joining field entries.
		assertTrue(logs.stream().noneMatch(l -> ((String) l.get("RIZNR")).endsWith(",")), text);
		// Logs are paged by table code: total counts all 3 while the page holds 2.
		JSONObject logPage = call(post(BASE + "getDataLogByTableBh").param("tbbhs", "T_F2").param("page", "1").param("limit", "2"));
		assertEquals(3, logPage.getIntValue("total"));
		JSONArray read = logPage.getJSONArray("obj");
		assertEquals(2, read.size());
		assertEquals("T_F2", read.getJSONObject(0).getString("BIAOMXBH"));
	}

	@Test
	void postUsesTheDaosOfTheRolledBackModel() throws Exception {
		String[] ids = tableAndModel("T_F4");
		post1(ids[1], "insert", Map.of("NAME", "a", "AMOUNT", 1));
		// The version row with BANBXW 4 for this model is taken as the revision recorded when the
		// model was added.
		String added = jdbc.queryForObject("SELECT RWID FROM CORE_MODEL_VERSION WHERE BIAODMXID=? AND BANBXW=4", String.class, ids[1]);
		String value = jdbc.queryForObject("SELECT MODELD_VALUE FROM CORE_MODEL_DESIGN WHERE RWID=?", String.class, ids[1]);
		// The edited model names the child copy NAME-B instead of NAME-copy.
		ok(post("/manager/coremodeldesign/modify"), Map.of("RWID", ids[1], "MODELD_VALUE", value.replace("NAME+'-copy'", "NAME+'-B'")));
		post1(ids[1], "insert", Map.of("NAME", "b", "AMOUNT", 1));
		ok(get("/manager/coremodeldesign/version/rolback").param("modelId", ids[1]).param("revisionId", added), null);
		post1(ids[1], "insert", Map.of("NAME", "c", "AMOUNT", 1));
		// Sorted by name: a-copy from before the edit, b-B after it, and c-copy after the
		// rollback; c-B here would mean post used DAOs from a stale model.
		assertEquals(List.of("a-copy", "b-B", "c-copy"), jdbc.queryForList("SELECT NAME FROM T_F4 WHERE NAME LIKE '%-%' ORDER BY NAME", String.class));
	}

	@Test
	void deleteFieldWithoutValueBindsItsOwnParameter() throws Exception {
		String[] ids = tableAndModel("T_A1D");
		String value = jdbc.queryForObject("SELECT MODELD_VALUE FROM CORE_MODEL_DESIGN WHERE RWID=?", String.class, ids[1]);
		// Replacing "#{RWID}" with null leaves dDel's RWID field with no value, so the delete has
		// to bind RWID from the posted data by the field's own name.
		ok(post("/manager/coremodeldesign/modify"), Map.of("RWID", ids[1], "MODELD_VALUE", value.replace("\"#{RWID}\"", "null")));
		jdbc.update("INSERT INTO T_A1D (RWID, NAME, AMOUNT) VALUES ('D1', 'a', 1)");
		assertEquals("OK", post1(ids[1], "delete", Map.of("RWID", "D1")).getString("state"));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM T_A1D", Integer.class));
	}

	@Test
	void sqlCommandAndExcelExport() throws Exception {
		String[] ids = tableAndModel("T_F3");
		jdbc.update("INSERT INTO T_F3 (RWID, NAME, AMOUNT) VALUES ('F3A', 'a', 1), ('F3B', 'b', 2)");
		// execsqlscript runs cmd1 with add and NAME as parameters and returns the affected row
		// count, 1; row a goes from AMOUNT 1 to 11.
		assertEquals(1, ok(post(BASE + "execsqlscript"), Map.of("modelId", ids[1], "cmpId", "cmd1", "add", 10, "NAME", "a")));
		assertEquals(11, jdbc.queryForObject("SELECT AMOUNT FROM T_F3 WHERE RWID='F3A'", Integer.class));
		// The same command through post, selected by __type sqlcommand and __cmpId: row b goes
		// from 2 to 3.
		assertEquals("OK", call(post(BASE + "post"), List.of(Map.of("__type", "sqlcommand", "__modelId", ids[1], "__cmpId", "cmd1", "add", 1, "NAME", "b")))
				.getString("state"));
		assertEquals(3, jdbc.queryForObject("SELECT AMOUNT FROM T_F3 WHERE RWID='F3B'", Integer.class));

		// checkRwid is a JSON array inside a string, so only row F3B is exported, in one NAME
		// column titled from columns.
		String model = JSON.toJSONString(Map.of("fileName", "导出", "checkRwid", "[\"F3B\"]", "columns", List.of(Map.of("field", "NAME", "title", "名称")),
				"extraMap", Map.of("modelId", ids[1], "dsId", "ds1")));
		// model travels as a form parameter holding JSON, and the answer is xlsx bytes rather than
		// JSON, so mvc is called directly with the admin session.
		byte[] xlsx = mvc.perform(admin(post(BASE + "export").param("model", model))).andReturn().getResponse().getContentAsByteArray();
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			Sheet sheet = wb.getSheetAt(0);
			assertEquals("名称", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("b", sheet.getRow(1).getCell(0).getStringCellValue());
			// A last row index of 1 means one header row and exactly one data row.
			assertEquals(1, sheet.getLastRowNum());
		}
	}
}
