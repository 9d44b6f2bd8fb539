/*
 * Drives the model-designer endpoints under /manager/coremodeldesign/ and the runtime page
 * /manager/coremodelshow/. Results are checked both in responses and directly in CORE_MODEL_DESIGN
 * and CORE_MODEL_VERSION through jdbc. Models are created through add, whose returned RWID feeds
 * every later call, and row reads the stored record back. PAGE carries a data source, a rights
 * block, a detail-page reference and a formula. That lets tests check id replacement on copy and
 * upload, right values, detail-page lookup, and formula evaluation, where 'a'+(1+2) comes out as
 * a3. Tests that need models create their own under distinct OBJCODE values.
 */
package com.quavora.manager.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.UtilServiceImpl;

class CoreModelDesignControllerTest extends ManagerTestBase {
	static final String BASE = "/manager/coremodeldesign/";
	/**
	 * Role that the preview test grants AUTH_VALUE '1' on the menu and its button resource.
	 */
	static final String ADMIN_ROLE = "E555C6219EAD42A69C7DD216528B3F28";
	/**
	 * Items are, in order: data source ds1, a Right block whose rights btnAdd and btnDel are
	 * checked by index, and a ZlPage pointing at DETAIL01. Tests read items by position, so the
	 * order matters.
	 */
	static final String PAGE = "{\"xtype\":\"DesignerPage\",\"id\":\"pg1\",\"items\":[{\"id\":\"ds1\",\"sql\":\"SELECT 1\"},"
			+ "{\"xtype\":\"Right\",\"rights\":[{\"id\":\"btnAdd\"},{\"id\":\"btnDel\"}]},{\"xtype\":\"ZlPage\",\"id\":\"zl1\",\"pageModelId\":\"DETAIL01\"}],"
			+ "\"formulas\":{\"txt1\":{\"value\":\"'a'+(1+2)\"}}}";

	/**
	 * OBJNAME is always code plus "名", which later assertions compare against, e.g. "E_DES名". A
	 * null parent creates a top-level node, and a null value leaves MODELD_VALUE unset.
	 */
	private String add(String code, String parent, String value) throws Exception {
		String id = UtilServiceImpl.getUUID();
		Map<String, Object> m = new HashMap<>(Map.of("RWID", id, "OBJCODE", code, "OBJNAME", code + "名"));
		if (parent != null) {
			m.put("SYS_PARENTID", parent);
		}
		if (value != null) {
			m.put("MODELD_VALUE", value);
		}
		ok(put(BASE + "add"), m);
		return id;
	}

	/**
	 * queryForMap fails unless exactly one row matches. Reading a removed model therefore throws
	 * instead of returning empty.
	 */
	private Map<String, Object> row(String id) {
		return jdbc.queryForMap("SELECT * FROM CORE_MODEL_DESIGN WHERE RWID=?", id);
	}

	/**
	 * Returns the raw MvcResult without a status check, so callers inspect the view name or
	 * request attributes.
	 */
	private MvcResult view(MockHttpServletRequestBuilder req) throws Exception {
		return mvc.perform(admin(req)).andReturn();
	}

	@Test
	void catalogue() throws Exception {
		String parent = add("E_CAT", null, null);
		String child = add("E_CAT1", parent, PAGE);
		// SYS_PARENTS joins ancestor ids and the node's own id with "_", so a direct child of
		// parent reads parent_child.
		assertEquals(parent + "_" + child, row(child).get("SYS_PARENTS"));
		// Right after adding a model with content, the test expects its version row to carry
		// BANBXW 4.
		assertEquals(4, jdbc.queryForObject("SELECT BANBXW FROM CORE_MODEL_VERSION WHERE BIAODMXID=?", Integer.class, child));
		JSONArray list = (JSONArray) ok(post(BASE + "query").param("SYS_PARENTID", parent).param("page", "1").param("limit", "10"), null);
		assertEquals(child, list.getJSONObject(0).getString("RWID"));
		assertEquals("manager/coremodeldesign/main_coremodeldesign", view(get(BASE)).getModelAndView().getViewName());

		// An empty SYS_PARENTID moves the node to the top level, leaving only its own id in
		// SYS_PARENTS. The next modify moves it back.
		ok(post(BASE + "modify"), Map.of("RWID", child, "OBJNAME", "改名", "SYS_PARENTID", ""));
		assertEquals(child, row(child).get("SYS_PARENTS"));
		assertEquals("改名", row(child).get("OBJNAME"));
		ok(post(BASE + "modify"), Map.of("RWID", child, "SYS_PARENTID", parent));
		assertEquals(parent + "_" + child, row(child).get("SYS_PARENTS"));

		// The copy must receive fresh component ids, so neither "ds1" nor "pg1" may survive. Data
		// such as the SQL text is kept.
		ok(post(BASE + "copy"), Map.of("RWID", child, "OBJCODE", "E_CAT2", "OBJNAME", "复制"));
		String copy = jdbc.queryForObject("SELECT MODELD_VALUE FROM CORE_MODEL_DESIGN WHERE OBJCODE='E_CAT2'", String.class);
		assertFalse(copy.contains("\"ds1\"") || copy.contains("\"pg1\""), copy);
		assertEquals("SELECT 1", JSON.parseObject(copy).getJSONArray("items").getJSONObject(0).getString("sql"));

		// Removing a node that still has children is refused with a message mentioning child
		// nodes. The child is removed first, then the parent.
		assertTrue(call(delete(BASE + "remove"), List.of(parent)).getString("msg").contains("子节点"));
		// cleanAll empties the content to an empty string rather than deleting the record.
		ok(delete(BASE + "cleanAll").param("modelid", child), null);
		assertEquals("", row(child).get("MODELD_VALUE"));
		ok(delete(BASE + "remove"), List.of(child));
		ok(delete(BASE + "remove"), List.of(parent));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM CORE_MODEL_DESIGN WHERE RWID IN (?,?)", Integer.class, parent, child));
		// Version history outlives the model: after removal, one BANBXW 3 row remains for the
		// child.
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(1) FROM CORE_MODEL_VERSION WHERE BIAODMXID=? AND BANBXW=3", Integer.class, child));
	}

	@Test
	void designerDataAndVersionOfTheSavedContent() throws Exception {
		String id = add("E_DES", null, PAGE);
		// design only forwards to the designer and exposes modelId as a request attribute.
		assertEquals(id, view(post(BASE + "design").param("modelId", id)).getRequest().getAttribute("modelId"));
		// designModel=true returns the stored JSON untouched, with no formula evaluation.
		assertEquals(PAGE, ok(get(BASE + "queryJson").param("modelId", id).param("designModel", "true"), null));
		// Changes the SQL and inserts a modelId property right after the page id, as the designer
		// would send it.
		String saved = PAGE.replace("SELECT 1", "SELECT 2").replace("\"pg1\"", "\"pg1\",\"modelId\":\"" + id + "\"");
		ok(post(BASE + "modify"), Map.of("RWID", id, "MODELD_VALUE", saved, "COMMIT_DESC", "改SQL"));
		assertEquals(saved, ok(post(BASE + "queryValue"), Map.of("modelId", id)));
		// MOXNR is stored gzip-compressed, so it must be unzipped before searching for the new
		// SQL.
		String moxnr = jdbc.queryForObject("SELECT MOXNR FROM CORE_MODEL_VERSION WHERE BIAODMXID=? AND BANBXW=1", String.class, id);
		assertTrue(FileUitls.unGzipStr(moxnr).contains("SELECT 2"), "the version holds the saved content, not the cached one");
		// designModel=false returns the processed model: modelName filled from OBJNAME, and the
		// formula evaluated to "a3".
		JSONObject shown = JSON.parseObject((String) ok(get(BASE + "queryJsonbycode").param("modelCode", "E_DES").param("designModel", "false"), null));
		assertEquals("E_DES名", shown.getString("modelName"));
		assertEquals("a3", shown.getJSONObject("formulas").getJSONObject("txt1").getString("value"));
	}

	@Test
	void cataloguesAndChecks() throws Exception {
		// #{A} is replaced from the request parameter A, and returnType picks the result type.
		// String yields "3", and 3+4 as Integer yields 7.
		assertEquals("3", ok(post(BASE + "checkFormula").param("formula", "#{A}").param("A", "3").param("returnType", "String"), null));
		assertEquals(7, ok(post(BASE + "checkFormula").param("formula", "3+4").param("returnType", "Integer"), null));
		// An unparsable formula comes back as a failure whose message contains the compiler's
		// "startup failed" text.
		assertTrue(call(post(BASE + "checkFormula").param("formula", "3+").param("returnType", "Integer")).getString("msg").contains("startup failed"));
		// #{ZHANGHM} in the SQL is bound from the parameter of the same name. An unknown column
		// yields state ERROR rather than an exception.
		JSONArray rows = (JSONArray) ok(post(BASE + "checkSql").param("formula", "SELECT OBJNAME FROM CORE_USER WHERE ZHANGHM=#{ZHANGHM}")
				.param("ZHANGHM", "admin"), null);
		assertEquals("系统管理员", rows.getJSONObject(0).getString("OBJNAME"));
		assertEquals("ERROR", call(post(BASE + "checkSql").param("formula", "SELECT NOPE FROM CORE_USER")).getString("state"));
	}

	@Test
	void previewShowAndRuntimePage() throws Exception {
		String id = add("E_PRE", null, PAGE);
		String menu = UtilServiceImpl.getUUID(), function = UtilServiceImpl.getUUID();
		// Builds a resource chain for the model: a function whose RELE_RES_ID is the model, and a
		// menu whose RELE_RES_ID is that function and whose action opens coremodelshow for the
		// model.
		jdbc.update("INSERT INTO CORE_RES (RWID, OBJCODE, OBJNAME, RES_TYPE, RELE_RES_ID, ORGID) VALUES (?, 'e_pre_f', '功能', 'A04536DED47F4716B44B18D2CD3A2521', ?, '9C876276D8884BFF94DF343E2A4EED7D')", function, id);
		jdbc.update("INSERT INTO CORE_RES (RWID, OBJCODE, OBJNAME, RES_TYPE, RES_ACTION, RELE_RES_ID, ORGID) VALUES (?, 'e_pre_m', '菜单', 'D0F4A751E3654AB3A714B8A0309D0BCB', ?, ?, '9C876276D8884BFF94DF343E2A4EED7D')",
				menu, "#{contentpath}/manager/coremodelshow/?modelId=" + id, function);
		// The button resource id is the menu id plus "_btnAdd". The test expects this to map to
		// the Right entry btnAdd in PAGE.
		jdbc.update("INSERT INTO CORE_RES (RWID, OBJNAME, RES_TYPE, SYS_PARENTID) VALUES (?, '新增', 'BB8C269F94114CAD8E0FFE530A404C64', ?)", menu + "_btnAdd", menu);
		for (String res : List.of(menu, menu + "_btnAdd")) {
			jdbc.update("INSERT INTO CORE_RIGHT_RES (RWID, ROLE_DEP_ID, RES_ID, AUTH_VALUE) VALUES (?, ?, ?, '1')", UtilServiceImpl.getUUID(), ADMIN_ROLE, res);
		}
		// The following requests carry this session, so rights are looked up for the logged-in
		// admin.
		Cookie[] session = login("admin", "admin123");

		MvcResult preview = mvc.perform(post(BASE + "preview").cookie(session).param("modelId", id).param("model", PAGE).param("resid", menu)).andReturn();
		assertEquals("manager/coremodeldesign/formdesign/preview", preview.getModelAndView().getViewName());
		JSONObject model = JSON.parseObject((String) preview.getRequest().getAttribute("coreModelDesign"));
		assertEquals("a3", model.getJSONObject("formulas").getJSONObject("txt1").getString("value"));
		JSONArray rights = model.getJSONArray("items").getJSONObject(1).getJSONArray("rights");
		// btnAdd has a granted resource and gets value "1". btnDel has none, so it gets no value
		// at all.
		assertEquals("1", rights.getJSONObject(0).getString("value"));
		assertNull(rights.getJSONObject(1).get("value"));
		assertEquals(menu, model.getString("__resId"));
		assertEquals(menu + "_btnAdd", model.getJSONArray("resRights").getJSONObject(0).getString("id"));
		assertTrue(mvc.perform(get(BASE + "preview/" + id).cookie(session)).andReturn().getResponse().getContentAsString().contains(id));
		// The response wraps the processed model as a JSON string under "obj", so it is parsed
		// twice.
		JSONObject processed = JSON.parseObject(JSON.parseObject(mvc.perform(post(BASE + "processModel").cookie(session).param("model", PAGE))
				.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8)).getString("obj"));
		assertEquals("a3", processed.getJSONObject("formulas").getJSONObject("txt1").getString("value"));
		// show with an explicit model passes it on unprocessed, byte for byte.
		assertEquals(PAGE, view(get(BASE + "show").param("modelId", id).param("model", PAGE)).getRequest().getAttribute("coreModelDesign"));
		assertEquals(id, view(get(BASE + "show/" + id)).getRequest().getAttribute("modelId"));

		// From a menu id, the lookup follows menu to function to model and then to the ZlPage
		// pageModelId DETAIL01. The title is the menu's OBJNAME.
		assertEquals(Map.of("resid", menu, "title", "菜单", "modelId", "DETAIL01"),
				JSON.parseObject(mvc.perform(get(BASE + "queryDetailPageIdByMenuId").cookie(session).param("menuId", menu)).andReturn().getResponse()
						.getContentAsString(StandardCharsets.UTF_8)).getJSONObject("obj").getInnerMap());
		assertEquals("DETAIL01", JSON.parseObject(mvc.perform(get(BASE + "queryDetailPageIdByMenuCode").cookie(session).param("menuCode", "e_pre_m"))
				.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8)).getJSONObject("obj").getString("modelId"));
		assertEquals(id, JSON.parseObject(mvc.perform(get(BASE + "getPageInfoBymenuId").cookie(session).param("menuId", menu)).andReturn().getResponse()
				.getContentAsString(StandardCharsets.UTF_8)).getString("obj"));
		// A menu id with no resource is answered with the no-permission message rather than an
		// empty result.
		assertEquals("无权限操作菜单功能", call(get(BASE + "queryDetailPageIdByMenuId").param("menuId", "NOMENU")).getString("msg"));

		// params arrives as a JSON string and is exposed as a Map.
		MvcResult page = view(get("/manager/coremodelshow/").param("modelId", id).param("params", "{\"A\":\"1\"}"));
		assertEquals("manager/coremodelshow/main_coremodelshow", page.getModelAndView().getViewName());
		assertEquals(Map.of("A", "1"), page.getRequest().getAttribute("params"));
		// A Base64-encoded JSON string is accepted too. Numbers keep their type, so B maps to the
		// integer 2.
		String b64 = Base64.getEncoder().encodeToString("{\"B\":2}".getBytes(StandardCharsets.UTF_8));
		page = view(get("/manager/coremodelshow/").param("modelCode", "E_PRE").param("params", b64));
		assertEquals(Map.of("B", 2), page.getRequest().getAttribute("params"));
	}

	@Test
	void filesVersionsLocksAndTreePaths() throws Exception {
		String id = add("E_FILE", null, PAGE);
		// _downloadid is echoed back as a cookie whose name has the value appended, e.g. 7 gives
		// cookie _downloadid7 = "7". The test expects status 201 and a .pm file name.
		MockHttpServletResponse download = mvc.perform(admin(get(BASE + "download").param("id", id).param("_downloadid", "7"))).andReturn().getResponse();
		assertEquals(201, download.getStatus());
		assertEquals(PAGE, download.getContentAsString(StandardCharsets.UTF_8));
		assertTrue(download.getHeader("Content-Disposition").contains(".pm"));
		assertEquals("7", download.getCookie("_downloadid7").getValue());
		String other = PAGE.replace("pg1", "pgX");
		// sent as a raw body: MockMvc would hand a ready multipart request past the multipart resolver
		String body = "--e8\r\nContent-Disposition: form-data; name=\"file\"; filename=\"m.pm\"\r\n\r\n" + other + "\r\n--e8--\r\n";
		ok(post(BASE + "upload").param("id", id).contentType("multipart/form-data; boundary=e8").content(body.getBytes(StandardCharsets.UTF_8)), null);
		String uploaded = (String) row(id).get("MODELD_VALUE");
		// As with copy, upload assigns fresh component ids, so neither pgX nor ds1 may remain.
		assertFalse(uploaded.contains("pgX") || uploaded.contains("\"ds1\""), uploaded);

		// Plain files are stored under filesres/model/, and saveFileName is a path that can be
		// read back directly.
		JSONArray files = (JSONArray) ok(multipart(BASE + "fileupload").file(new MockMultipartFile("file", "a.txt", "text/plain", "abc".getBytes())), null);
		String saved = files.getJSONObject(0).getString("saveFileName");
		assertTrue(files.getJSONObject(0).getString("newFileName").startsWith("filesres/model/"));
		assertEquals("abc", FileUitls.readFileContent(saved));
		// A base64 image has no saveFileName, so its path is built from the relative upload path
		// and newFileName. A webp data URL is refused.
		JSONObject img = (JSONObject) ok(post(BASE + "fileupload/base64img"), Map.of("img", "data:image/png;base64," + Base64.getEncoder().encodeToString("png".getBytes())));
		assertNull(img.get("saveFileName"));
		assertEquals("png", FileUitls.readFileContent(FileUitls.getRelativeUploadPath() + "/" + img.getString("newFileName")));
		assertTrue(call(post(BASE + "fileupload/base64img"), Map.of("img", "data:image/webp;base64,AA")).getString("msg").contains("不允许"));

		// Two version entries exist here, one from add and one from upload. Page 2 with limit 1
		// therefore returns one row, with total 2.
		assertEquals(2, ((JSONArray) ok(post(BASE + "version/getlogs"), Map.of("modelId", id, "page", 1, "limit", 10))).size());
		JSONObject logPage = call(post(BASE + "version/getlogs"), Map.of("modelId", id, "page", 2, "limit", 1));
		assertEquals(1, logPage.getJSONArray("obj").size());
		assertEquals(2, logPage.getIntValue("total"));
		// banbxw 4 selects the entry written by add. Creator and model names are filled in from
		// their own tables.
		JSONObject added = ((JSONArray) ok(post(BASE + "version/getlogs"), Map.of("modelId", id, "banbxw", 4))).getJSONObject(0);
		assertEquals("系统管理员", added.getString("SYS_CREATOR_NAME"));
		assertEquals("E_FILE名", added.getString("BIAODNAME"));
		// Rolling back restores PAGE and writes a third entry, which the test expects to be the
		// only one with BANBXW 2.
		ok(get(BASE + "version/rolback").param("modelId", id).param("revisionId", added.getString("RWID")), null);
		assertEquals(PAGE, row(id).get("MODELD_VALUE"));
		assertEquals(3, ((JSONArray) ok(post(BASE + "version/getlogs"), Map.of("modelId", id))).size());
		assertEquals(1, ((JSONArray) ok(post(BASE + "version/getlogs"), Map.of("modelId", id, "banbxw", 2))).size());

		ok(post(BASE + "lock"), Map.of("RWID", id));
		assertEquals("admin", ((JSONObject) ok(get(BASE + "getlockuser").param("modelId", id), null)).getString("ZHANGHM"));
		// A second lock by the same user is refused rather than ignored.
		assertTrue(call(post(BASE + "lock"), Map.of("RWID", id)).getString("msg").contains("无法重复锁"));
		// Puts the lock in another user's name directly in the table, so modify must refuse it.
		jdbc.update("UPDATE CORE_MODEL_DESIGN SET SUODYH=(SELECT RWID FROM CORE_USER WHERE ZHANGHM='user1') WHERE RWID=?", id);
		assertTrue(call(post(BASE + "modify"), Map.of("RWID", id, "OBJNAME", "x")).getString("msg").contains("锁定"));
		// Sets SUODYH to a fixed user id, after which the test expects unlock to clear the lock.
		jdbc.update("UPDATE CORE_MODEL_DESIGN SET SUODYH=? WHERE RWID=?", "D882BEC00A7E49B6A7B2C1DCB8A70E7C", id);
		ok(post(BASE + "unlock"), Map.of("RWID", id));
		assertNull(row(id).get("SUODYH"));
		assertNull(ok(get(BASE + "getlockuser").param("modelId", id), null));

		String root = add("E_TREE", null, null), leaf = add("E_TREE1", root, null);
		// Corrupts both columns so that only a real recomputation can restore them.
		jdbc.update("UPDATE CORE_MODEL_DESIGN SET SYS_PARENTS='x', SYS_ISLEAF=NULL WHERE RWID IN (?,?)", root, leaf);
		// The table to rebuild is named by the request. Paths are rebuilt from SYS_PARENTID, and
		// SYS_ISLEAF is set to 0 for nodes with children and 1 otherwise.
		ok(get(BASE + "refreshParents").param("tableName", "CORE_MODEL_DESIGN"), null);
		assertEquals(root + "_" + leaf, row(leaf).get("SYS_PARENTS"));
		assertEquals(0, row(root).get("SYS_ISLEAF"));
		assertEquals(1, row(leaf).get("SYS_ISLEAF"));
	}

	@Test
	void checkSqlWithDoubleQuotes() throws Exception {
		// Double quotes around the literal are accepted in checkSql as well as bound parameters.
		JSONArray rows = (JSONArray) ok(post(BASE + "checkSql").param("formula", "SELECT OBJNAME FROM CORE_USER WHERE ZHANGHM=\"admin\""), null);
		assertEquals("系统管理员", rows.getJSONObject(0).getString("OBJNAME"));
	}

	@Test
	void movingANodeMovesItsGrandchildren() throws Exception {
		String a = add("E_MV", null, null), b = add("E_MV1", a, null), c = add("E_MV2", b, null), e = add("E_MV3", c, null), d = add("E_MVD", null, null);
		// Moving b under d must also rewrite every stored path below b. c goes from a_b_c to
		// d_b_c, and e from a_b_c_e to d_b_c_e.
		ok(post(BASE + "modify"), Map.of("RWID", b, "SYS_PARENTID", d));
		assertEquals(d + "_" + b + "_" + c, row(c).get("SYS_PARENTS"));
		assertEquals(d + "_" + b + "_" + c + "_" + e, row(e).get("SYS_PARENTS"));
	}
}
