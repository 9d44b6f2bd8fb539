/*
 * Exercises the platform settings endpoints under /manager/coresysopt/: per-org option values,
 * theme lookup and removal, logo upload, refused edits, and the system log service. All tests
 * share the option ids NAME and THEME. ORG is the root org, and ORG_B is a second org whose option
 * values already exist; its BD_ORG row is inserted only around the login-page theme check. Rows
 * added partway through a test are deleted in finally blocks, so later tests see the seeded data
 * again. The log test writes entries through a Shiro subject built from a login cookie, and each
 * entry carries that user's account, name and org.
 */
package com.quavora.manager.controller;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.subject.WebSubject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.CoreSyslog;
import com.quavora.z1.core.security.service.CoreSyslogService;

class CoreSysOptControllerTest extends ManagerTestBase {
	static final String URL = "/manager/coresysopt/";
	static final String ORG = "9C876276D8884BFF94DF343E2A4EED7D", ORG_B = "4B7E2D9A0C3F4E8B9D1A6C5F2E8B7D3A";
	static final String NAME = "7F3A0C5E2B8D4E1F9A6C3B0D5E7F1A2C", THEME = "DF64BCDD33324F3DA4A63973E2462391";
	/**
	 * Refusal message that modify and removetheme return here, even for the admin session.
	 */
	static final String REFUSED = "未授权，不能修改平台设置";

	@Autowired
	DefaultWebSecurityManager securityManager;
	@Autowired
	CoreSyslogService coreSyslogService;

	/**
	 * Maps each option RWID to its value V for one org, asserting that every returned row belongs
	 * to that org, so rows leaking from another org fail the test.
	 */
	private Map<String, String> options(String org) throws Exception {
		Map<String, String> ret = new HashMap<>();
		for (Object o : (JSONArray) ok(post(URL + "query").param("ORGID", org), null)) {
			assertEquals(org, ((JSONObject) o).getString("ORGID"));
			ret.put(((JSONObject) o).getString("RWID"), ((JSONObject) o).getString("V"));
		}
		return ret;
	}

	@Test
	void optionsUploadThemesAndLicenceRefusal() throws Exception {
		mvc.perform(admin(get(URL))).andExpect(status().isOk()).andExpect(content().string(containsString("平台设置")));
		assertEquals("quavora", options(ORG).get(NAME));
		assertEquals("分公司平台", options(ORG_B).get(NAME));
		assertEquals("default", options(ORG_B).get(THEME));
		// With an explicit orgid, querybyid returns only the value string for that org.
		assertEquals("分公司平台", ok(post(URL + "querybyid").param("optid", NAME).param("orgid", ORG_B), null));
		assertEquals("quavora", ok(post(URL + "querybyid").param("optid", NAME).param("orgid", ORG), null));
		String themes = (String) ok(get(URL + "queryxtypec").param("orgid", ORG).param("optid", THEME), null);
		// queryxtypec returns JSON text rather than an array, so it is parsed first; the root org
		// offers three theme choices.
		assertEquals(3, JSON.parseArray(themes).size());
		// queryRealxtypec gives a null obj for this option and org.
		assertNull(ok(get(URL + "queryRealxtypec").param("orgid", ORG).param("optid", THEME), null));

		// The upload is stored under a generated 32-character name that keeps the .png extension;
		// the returned path is relative to the upload root, which is target/test-upload here.
		JSONObject file = (JSONObject) ok(multipart(URL + "uploadfile").file(new MockMultipartFile("f", "logo.png", "image/png", new byte[] { 1, 2 })), null);
		assertTrue(file.getString("value").matches("static/filesres/sysopt/\\w{32}\\.png"), file.getString("value"));
		assertTrue(new File("target/test-upload/" + file.getString("value")).isFile());
		// A multipart request with no file part returns an error message rather than throwing.
		assertEquals("文件上传失败", call(multipart(URL + "uploadfile")).getString("msg"));

		// The admin session gets the default theme, while the unauthenticated request below still
		// gets an answer whose obj is JSON text that must be parsed a second time.
		assertEquals("default", JSON.parseObject((String) ok(post(URL + "querytheme"), null)).getString("id"));
		String anonymous = mvc.perform(post(URL + "querytheme")).andReturn().getResponse().getContentAsString(UTF_8);
		assertEquals("默认", JSON.parseObject(JSON.parseObject(anonymous).getString("obj")).getString("name"), anonymous);
		// a visitor of an org's login page gets that org's theme
		jdbc.update("INSERT INTO BD_ORG (RWID, OBJCODE, OBJNAME) VALUES (?, '002', '分公司')", ORG_B);
		jdbc.update("INSERT INTO CORE_SYSOPTMX (RWID, SYSOPTID, ORGID, V) VALUES ('MX_B', ?, ?, 'green')", THEME, ORG_B);
		try {
			// Visiting the login path of ORG_B by its OBJCODE 002 sets a cookie, and with it
			// querytheme answers with the green value stored for ORG_B.
			Cookie[] visitor = mvc.perform(get("/manager/002")).andReturn().getResponse().getCookies();
			String theme = mvc.perform(post(URL + "querytheme").cookie(visitor)).andReturn().getResponse().getContentAsString(UTF_8);
			assertEquals("green", JSON.parseObject(JSON.parseObject(theme).getString("obj")).getString("id"), theme);
		} finally {
			jdbc.update("DELETE FROM CORE_SYSOPTMX WHERE RWID='MX_B'");
			jdbc.update("DELETE FROM BD_ORG WHERE RWID=?", ORG_B);
		}

		Map<String, Object> opt = Map.of("RWID", NAME, "ORGID", ORG, "TITLE", "系统名称", "V", "新名称");
		assertEquals(REFUSED, call(post(URL + "modify"), opt).getString("msg"));
		// An option without ORGID is rejected with its own message.
		assertEquals("机构id是空", call(post(URL + "modify"), Map.of("RWID", NAME, "V", "x")).getString("msg"));
		// The refused modify left the root org's name unchanged.
		assertEquals("quavora", options(ORG).get(NAME));
		Map<String, Object> theme = Map.of("RWID", THEME, "ORGID", ORG, "XTYPE_CV", "[]");
		assertEquals(REFUSED, call(post(URL + "removetheme"), Map.of("id", "green", "entity", theme)).getString("msg"));
		// The in-use check comes before the refusal: default is the admin's current theme, so its
		// removal gets this message rather than REFUSED.
		assertEquals("用户已经使用了该主题，不能删除！", call(post(URL + "removetheme"), Map.of("id", "default", "entity", theme)).getString("msg"));
		// Still three themes, so neither removal took effect.
		assertEquals(3, JSON.parseArray((String) ok(get(URL + "queryxtypec").param("orgid", ORG).param("optid", THEME), null)).size());
	}

	@Test
	void themeOfUserOrgCacheAndSaveWithoutThemeId() throws Exception {
		// the user's own theme comes first
		jdbc.update("INSERT INTO CORE_USER_PDATA (RWID, USERID, UPD_SHIYCJID, UPD_CONTENT) VALUES ('P1', 'D882BEC00A7E49B6A7B2C1DCB8A70E7C', 'BDB8E796652148F49E89D53CE0473E4A', 'dark')");
		try {
			assertEquals("dark", JSON.parseObject((String) ok(post(URL + "querytheme"), null)).getString("id"));
			// The in-use check also covers a personal theme, even when the entity is empty.
			assertEquals("用户已经使用了该主题，不能删除！", call(post(URL + "removetheme"), Map.of("id", "dark", "entity", Map.of())).getString("msg"));
		} finally {
			jdbc.update("DELETE FROM CORE_USER_PDATA WHERE RWID='P1'");
		}

		// querybyid without orgid answers the org of each user, not the first one cached
		assertEquals("quavora", ok(post(URL + "querybyid").param("optid", NAME), null));
		// Giving user1 a department row in ORG_B lets that account log in with orgid ORG_B.
		jdbc.update("INSERT INTO CORE_USERDEPT (RWID, USERID, ORGID) VALUES ('UD_B', 'A23D84FF45FC475986069DFE62D38786', ?)", ORG_B);
		try {
			// Login posts the credentials and orgid to /manager, and the returned cookies carry
			// that session into the next request.
			Cookie[] userB = mvc.perform(post("/manager").param("username", "user1").param("password", "user123").param("orgid", ORG_B))
					.andReturn().getResponse().getCookies();
			String body = mvc.perform(post(URL + "querybyid").param("optid", NAME).cookie(userB)).andReturn().getResponse()
					.getContentAsString(UTF_8);
			assertEquals("分公司平台", JSON.parseObject(body).getString("obj"), body);
		} finally {
			jdbc.update("DELETE FROM CORE_USERDEPT WHERE RWID='UD_B'");
		}
	}

	@Test
	void systemLogWrittenAndReadBack() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(login("admin", "admin123"));
		// The subject is built from the login cookie, so execute runs the log calls as that
		// logged-in admin.
		WebSubject admin = new WebSubject.Builder(securityManager, request, new MockHttpServletResponse()).buildWebSubject();
		admin.execute(() -> {
			Context.getInstance().logService.log("修改平台设置信息：测试", "平台设置", "平台设置", (short) 1);
			// The 2100-character description is stored cut to 2000 characters, as the last
			// assertion checks.
			Context.getInstance().logService.log("x".repeat(2100), "日志测试", "长描述", (short) 2);
			return null;
		});
		// Filters by module name and the admin user id; the first entry is expected to be the one
		// just written.
		List<CoreSyslog> logs = coreSyslogService.findList(new HashMap<>(Map.of("MOKMC", "平台设置", "USERID", "D882BEC00A7E49B6A7B2C1DCB8A70E7C")));
		CoreSyslog log = logs.get(0);
		assertEquals("修改平台设置信息：测试", log.getMIAOS());
		assertEquals("平台设置", log.getCAOZMC());
		assertEquals((short) 1, log.getRIZJB());
		assertEquals("admin", log.getZHANGHM());
		assertEquals("系统管理员", log.getYONGHMC());
		assertEquals(ORG, log.getORGID());
		// The creation time must fall within the last minute, which shows it was stamped at write
		// time.
		assertTrue(System.currentTimeMillis() - log.getSYS_CREATETIME().getTime() < 60000);
		List<CoreSyslog> other = coreSyslogService.findList(new HashMap<>(Map.of("MOKMC", "日志测试")));
		// Picks the level-2 entry from this module's logs.
		assertEquals(2000, other.stream().filter(l -> l.getRIZJB() == 2).findFirst().get().getMIAOS().length());
	}
}
