/*
 * Covers the first-run setup endpoints under /manager/init/, using state held in fields inherited
 * from ManagerTestBase: the check result taken before the run, and the result and progress text of
 * the start call. The checks cover the exposed configuration without secrets, connection tests
 * that rely on the stored password, the version row and dictionary data written by initialisation,
 * and the refusal of a second start.
 */
package com.quavora.manager.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;

class CoreSystemInitControllerTest extends ManagerTestBase {

	@Test
	void firstRunChecks() throws Exception {
		assertEquals("false", initCheckBefore);
		assertEquals("true", call(get("/manager/init/checkisinit")).getString("msg"));
		JSONObject configs = (JSONObject) ok(post("/manager/init/getconfigs"), null);
		String url = configs.getString("spring.datasource.url");
		assertTrue(url.startsWith("jdbc:mysql://"));
		assertFalse(configs.containsKey("spring.datasource.password") || configs.containsKey("security.sm2.privatekey"), configs.toJSONString());
		// An empty password still connects for the configured URL and user, so the server supplies
		// the configured password.
		Map<String, String> good = Map.of("driver", "com.mysql.cj.jdbc.Driver", "url", url, "username", "quavora", "password", "");
		assertEquals("OK", call(post("/manager/init/testconnect"), good).getString("state"));
		JSONObject bad = call(post("/manager/init/testconnect"), Map.of("url", url, "username", "quavora", "password", "wrong"));
		assertEquals("ERROR", bad.getString("state"));
		assertTrue(bad.getString("msg").contains("Access denied"), bad.getString("msg"));
		// Replaces the schema name between the last slash and the query string, turning .../db?x
		// into .../information_schema?x; with an empty password this must fail.
		Map<String, String> elsewhere = Map.of("url", url.replaceFirst("/\\w+\\?", "/information_schema?"), "username", "quavora", "password", "");
		assertEquals("ERROR", call(post("/manager/init/testconnect"), elsewhere).getString("state"), "the stored password goes to the configured database only");
	}

	@Test
	void firstRunInitialisation() throws Exception {
		assertEquals("OK", initResult.getString("state"), initResult.toJSONString());
		assertTrue(initProcess.contains("处理【CORE_TABLES】模型") && initProcess.contains("'total'"), initProcess);
		Map<String, Object> version = jdbc.queryForMap("SELECT * FROM CORE_VERSION WHERE RWID='F10515A126794EE085CFC444043B44F5'");
		assertEquals("1.0.0", version.get("VER_BANB"));
		assertNotNull(version.get("VER_GENGXSJ"));
		assertTrue(jdbc.queryForObject("SELECT COUNT(1) FROM CORE_DICTIONARYMX", Integer.class) > 0);
		// A second start, even with an empty body, is refused once the system is initialised.
		JSONObject again = call(post("/manager/init/start"), "{}");
		assertEquals("ERROR", again.getString("state"));
		assertEquals("系统已经初始化，无法再次初始化！", again.getString("msg"));
		String url = ((JSONObject) ok(post("/manager/init/getconfigs"), null)).getString("spring.datasource.url");
		// Pointing start at another schema does not get past the initialised check.
		JSONObject elsewhere = call(post("/manager/init/start"), Map.of("url", url.replaceFirst("/\\w+\\?", "/information_schema?"), "username", "quavora"));
		assertEquals("系统已经初始化，无法再次初始化！", elsewhere.getString("msg"), "start checks the database it initialises");
	}
}
