package com.quavora.manager.controller;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.UtilServiceImpl;

class CoreVersionPackControllerTest extends ManagerTestBase {
	static final String URL = "/manager/versionpack/";
	/**
	 * Menu resource id the tests select; the shownode tree must list it.
	 */
	static final String MENU = "9D7B0AA236D04B75A6FB8E5EF02B2F63";

	/**
	 * Creates a CORE pack record for the given version and returns its RWID.
	 */
	String addPack(String version) throws Exception {
		return ((JSONObject) ok(put(URL + "add"), Map.of("VERP_SUOSXT", "CORE", "VERP_BANB", version, "VERP_MIAOS", "打包测试"))).getString("RWID");
	}

	@Test
	void maintainsPacksAndShowsTheirTrees() throws Exception {
		mvc.perform(admin(get(URL))).andExpect(content().string(containsString("版本打包")));
		String id = addPack("3.0");
		JSONArray mine = call(post(URL + "query")).getJSONArray("obj");
		assertTrue(mine.toJavaList(JSONObject.class).stream().anyMatch(p -> id.equals(p.getString("RWID"))), mine.toJSONString());

		// Every supported resource type must give a non-empty tree for a fresh pack.
		for (String type : List.of("file", "lib", "script", "tableModel", "menu")) {
			JSONArray nodes = (JSONArray) ok(post(URL + "shownode"), Map.of("RWID", id, "type", type));
			assertFalse(nodes.isEmpty(), type);
		}
		JSONArray libs = (JSONArray) ok(post(URL + "shownode"), Map.of("RWID", id, "type", "lib"));
		// The lib tree's first node is named after the folder that holds the classpath folder.
		assertEquals(new File(FileUitls.getClassPath()).getParentFile().getName(), libs.getJSONObject(0).getString("name"));
		JSONArray models = (JSONArray) ok(post(URL + "shownode"), Map.of("RWID", id, "type", "tableModel"));
		String warnModel = FileUitls.getClassPath() + "init/CORE_WARN.json";
		// Table-model node ids are absolute file paths under the classpath's init folder.
		assertTrue(models.toJavaList(JSONObject.class).stream().anyMatch(n -> warnModel.equals(n.getString("id"))), models.toJSONString());
		JSONArray menus = (JSONArray) ok(post(URL + "shownode"), Map.of("RWID", id, "type", "menu"));
		assertTrue(menus.toJavaList(JSONObject.class).stream().anyMatch(n -> MENU.equals(n.getString("id"))), menus.toJSONString());
		assertEquals("错误的版本资源type:jar", call(post(URL + "shownode"), Map.of("RWID", id, "type", "jar")).getString("msg"));

		// VERP_JSON holds one list of selected ids or paths per resource type, plus the database
		// requirement.
		String json = JSON.toJSONString(Map.of("menu", List.of(MENU), "tableModel", List.of(warnModel), "VERP_DATABASE", "mysql"));
		ok(post(URL + "modify"), Map.of("RWID", id, "VERP_JSON", json));
		JSONObject packJson = ((JSONObject) ok(post(URL + "queryversionpackjson"), Map.of("RWID", id))).getJSONObject("packJson");
		assertEquals(List.of(MENU), packJson.getJSONArray("menu"));
		assertEquals("mysql", packJson.getString("VERP_DATABASE"));
		// With readonly set, packJson has no menu entry and its tableModel list holds more than
		// the one saved path, so this form answers differently from the plain read.
		JSONObject tree = ((JSONObject) ok(post(URL + "queryversionpackjson"), Map.of("RWID", id, "readonly", "disabled"))).getJSONObject("packJson");
		assertNull(tree.get("menu"));
		assertTrue(tree.getJSONArray("tableModel").size() > 1);

		ok(delete(URL + "remove"), Map.of("ids", id));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM CORE_VERSION_PACK WHERE RWID=?", Integer.class, id));
	}

	@Test
	void packsAMenuIntoAPackageTheUpdateAccepts() throws Exception {
		String id = addPack("1.0.2");
		assertEquals("打包失败：无法获取升级包信息", call(post(URL + "pack").param("RWID", "nope")).getString("msg"));
		// A pack with nothing selected has zero resource files and is refused.
		assertEquals("更新资源文件数为零,无法打包!", call(post(URL + "pack").param("RWID", id)).getString("msg"));
		MockHttpServletResponse none = mvc.perform(admin(get(URL + "download").param("id", id))).andReturn().getResponse();
		assertEquals("下载失败，平台升级未打包", JSON.parseObject(none.getContentAsString()).getString("msg"));

		// The file is selected by absolute path and packed as file/<folder>/p.txt, that is,
		// relative to the classpath.
		File own = new File(FileUitls.getClassPath() + "testpack" + System.nanoTime() + "/p.txt");
		own.getParentFile().mkdirs();
		Files.writeString(own.toPath(), "P");
		String json = JSON.toJSONString(Map.of("menu", List.of(MENU), "file", List.of(own.getPath()), "VERP_DATABASE", "mysql", "VERP_ZUIXBB", "1.0.0"));
		ok(post(URL + "modify"), Map.of("RWID", id, "VERP_JSON", json));
		JSONObject packed = call(post(URL + "pack").param("RWID", id));
		assertEquals("平台版本打包成功！！", packed.getString("msg"), packed.toJSONString());
		assertTrue(new File(packed.getJSONObject("obj").getString("VERP_GENGXBLJ")).isFile());
		String progress = call(get(URL + "packprocess")).getJSONArray("obj").toJSONString();
		assertTrue(progress.contains("打包tableModel文件") && progress.contains("========平台版本打包完成 ========"), progress);
		// The stored log is compared after trim because it may start with whitespace.
		assertTrue(jdbc.queryForObject("SELECT VERP_GENGXRZ FROM CORE_VERSION_PACK WHERE RWID=?", String.class, id).trim().startsWith("========平台版本打包开始"));

		File zip = new File(FileUitls.getUploadPath() + "packs/" + id + ".zip");
		JSONObject version = JSON.parseObject(FileUitls.readZipFile(zip.getPath(), "version.json"));
		assertEquals(id, version.getString("RWID"));
		// The database requirement is appended to the package description as a line in
		// version.json.
		assertTrue(version.getString("VER_MIAOS").contains("数据库要求：mysql"));
		assertTrue(JSON.parseObject(FileUitls.readZipFile(zip.getPath(), "tableModel/CORE_RES.json")).getJSONArray("rows").toJSONString().contains(MENU));
		assertEquals("P", FileUitls.readZipFile(zip.getPath(), "file/" + own.getParentFile().getName() + "/p.txt"));

		MockHttpServletResponse file = mvc.perform(admin(get(URL + "download").param("id", id).param("_downloadid", "3"))).andReturn().getResponse();
		assertEquals(201, file.getStatus());
		// The download is named quavora_update_CORE_<version>.zip, and its length must equal the
		// zip on disk.
		assertEquals("attachment; filename=quavora_update_CORE_1.0.2.zip", file.getHeader("Content-Disposition"));
		assertEquals(zip.length(), file.getContentAsByteArray().length);
		FileUtils.deleteDirectory(own.getParentFile());

		ok(delete(URL + "remove"), Map.of("ids", id));
		// Removing the pack deletes both its zip and its working folder packs/<id>.
		assertFalse(zip.exists());
		assertFalse(new File(FileUitls.getUploadPath() + "packs/" + id).exists());
	}

	@Test
	void packsThePagesTablesReportsAndFilesAMenuDependsOn() throws Exception {
		String tag = "H" + System.nanoTime();
		File img = new File(FileUitls.getClassPath() + tag + "/i.png");
		img.getParentFile().mkdirs();
		Files.writeString(img.toPath(), "I");
		// The report row's RWID is the tag, so the packed CORE_REPORT rows can be matched exactly.
		jdbc.update("INSERT INTO CORE_REPORT (RWID) VALUES (?)", tag);
		String child = design(tag + "C", "{\"items\":[]}");
		// The page references a data set with a dao tableId, a child page, a print report, a
		// static image and a workflow; each of these must pull its dependency into the package.
		String page = design(tag + "P", "{\"items\":[{\"xtype\":\"SqlDataSetBase\",\"name\":\"ds1\",\"sql\":\"SELECT * FROM CORE_WARN WHERE RWID = #{id}\","
				+ "\"dao\":[{\"tableId\":\"8C74587D14144990AFDB9812345B71B4\"}]},{\"xtype\":\"ZlPage\",\"pageModelId\":\"" + child + "\"},"
				+ "{\"xtype\":\"Print\",\"reportId\":\"" + tag + "\"},{\"xtype\":\"ImgLabel\",\"staticUrl\":\"/" + tag + "/i.png\"},"
				+ "{\"xtype\":\"WorkFlow\",\"workFlowKey\":\"" + tag + "\"}]}");
		// The function resource points at the page, and the menu points at the function, both
		// under root; selecting only the menu must pull in all three resources.
		String root = res(tag + "R", "D0F4A751E3654AB3A714B8A0309D0BCB", null, null);
		String func = res(tag + "F", "A04536DED47F4716B44B18D2CD3A2521", root, page);
		String menu = res(tag + "M", "D0F4A751E3654AB3A714B8A0309D0BCB", root, func);

		String id = addPack("1.0.3");
		ok(post(URL + "modify"), Map.of("RWID", id, "VERP_JSON", JSON.toJSONString(Map.of("menu", List.of(menu)))));
		assertEquals("平台版本打包成功！！", call(post(URL + "pack").param("RWID", id)).getString("msg"));
		String zip = FileUitls.getUploadPath() + "packs/" + id + ".zip";
		assertTrue(rows(zip, "CORE_RES").containsAll(List.of(menu, func, root)));
		// The design rows must be exactly the page and its child, with nothing else.
		assertEquals(Set.of(child, page), Set.copyOf(rows(zip, "CORE_MODEL_DESIGN")));
		assertEquals(List.of(tag), rows(zip, "CORE_REPORT"));
		// The CORE_WARN and CORE_TONGZXX model files are packed, but no rows come along with them.
		assertEquals(List.of(), rows(zip, "CORE_WARN"));
		assertEquals(List.of(), rows(zip, "CORE_TONGZXX"));
		assertNotNull(FileUitls.readZipFile(zip, "tableModel/CORE_WORKFLOW_FUNCTIONS.json"));
		assertEquals("I", FileUitls.readZipFile(zip, "file/" + tag + "/i.png"));
		FileUtils.deleteDirectory(img.getParentFile());
	}

	/**
	 * Adds a model design record with its own UUID through the design endpoint and returns that
	 * id.
	 */
	String design(String code, String value) throws Exception {
		String id = UtilServiceImpl.getUUID();
		ok(put("/manager/coremodeldesign/add"), Map.of("RWID", id, "OBJCODE", code, "OBJNAME", code, "MODELD_VALUE", value));
		return id;
	}

	/**
	 * Adds a menu resource; a parent and a related resource are set only when a parent is given,
	 * so the root gets neither. The HashMap copy is needed because Map.of cannot be changed.
	 */
	String res(String code, String type, String parent, String rele) throws Exception {
		Map<String, Object> res = new HashMap<>(Map.of("OBJCODE", code, "OBJNAME", code, "RES_TYPE", type));
		if (parent != null) {
			res.put("SYS_PARENTID", parent);
			res.put("RELE_RES_ID", rele);
		}
		return ((JSONObject) ok(post("/manager/coremenu/add"), res)).getString("RWID");
	}

	/**
	 * Reads tableModel/<table>.json from the zip and returns the RWIDs of its rows in file order.
	 */
	static List<String> rows(String zip, String table) throws Exception {
		return JSON.parseObject(FileUitls.readZipFile(zip, "tableModel/" + table + ".json")).getJSONArray("rows").toJavaList(JSONObject.class)
				.stream().map(r -> r.getString("RWID")).collect(Collectors.toList());
	}
}
