package com.quavora.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;

import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * One Spring context for every test, against the MariaDB that .ci/run starts with an empty database
 * `quavora`: the first test initialises it through the first-run job (its answers are kept for
 * CoreSystemInitControllerTest), then every request runs as the seeded admin, logged in through the
 * login filter.
 */
@SpringBootTest(classes = ManagerApplication.class, properties = { "quavora.upload-path=target/test-upload",
		"logging.level.root=WARN" })
@AutoConfigureMockMvc
public abstract class ManagerTestBase {
	// Static so the first-run results outlive each test instance and are kept for later classes
	// sharing the one context.
	protected static String initCheckBefore;
	protected static JSONObject initResult;
	protected static String initProcess;
	// Null until the first test logs in. Every later test reuses this session.
	private static Cookie[] adminSession;

	@Autowired
	protected MockMvc mvc;
	@Autowired
	protected JdbcTemplate jdbc;
	@Autowired
	AbstractShiroFilter shiroFilter;
	@Autowired
	ServletContext servletContext;

	@BeforeEach
	void initPlatformAndLogin() throws Exception {
		// MockMvc never inits filters; an upload asks the Shiro session for the servlet context
		shiroFilter.setServletContext(servletContext);
		// Runs once per JVM. Once a session exists, init and login are skipped.
		if (adminSession == null) {
			initCheckBefore = json(mvc.perform(get("/manager/init/checkisinit"))).getString("msg");
			// Init runs only on an empty database. Against an initialised one, initResult and
			// initProcess stay null.
			if ("false".equals(initCheckBefore)) {
				initResult = json(mvc.perform(post("/manager/init/start").contentType(MediaType.APPLICATION_JSON).content("{}")));
				initProcess = mvc.perform(get("/manager/init/getinitprocess")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
			}
			// Login comes after init, because the admin account exists only once init has run.
			adminSession = login("admin", "admin123");
		}
	}

	/**
	 * Logs in through the login filter and returns the session cookie.
	 */
	protected Cookie[] login(String user, String password) throws Exception {
		MvcResult ret = mvc.perform(post("/manager").param("username", user).param("password", password)).andReturn();
		// The login filter answers a successful form login with a 302 redirect. Any other status
		// fails, with the body as the message.
		assertEquals(302, ret.getResponse().getStatus(), ret.getResponse().getContentAsString());
		return ret.getResponse().getCookies();
	}

	/** The request, sent as the logged-in admin. */
	protected MockHttpServletRequestBuilder admin(MockHttpServletRequestBuilder request) {
		// Every admin request carries a fixed User-Agent header.
		return request.cookie(adminSession).header("User-Agent", "test");
	}

	/** The request as the admin, with a JSON body. */
	protected MockHttpServletRequestBuilder admin(MockHttpServletRequestBuilder request, Object body) {
		// A String body is sent as is. Anything else is serialised with fastjson.
		return admin(request).contentType(MediaType.APPLICATION_JSON).content(body instanceof String ? (String) body : JSON.toJSONString(body));
	}

	/** Performs the request as the admin and returns the RetVo it answers. */
	protected JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
		return json(mvc.perform(admin(request)));
	}

	protected JSONObject call(MockHttpServletRequestBuilder request, Object body) throws Exception {
		return json(mvc.perform(admin(request, body)));
	}

	/** Same as call, and asserts the answer is OK. */
	protected Object ok(MockHttpServletRequestBuilder request, Object body) throws Exception {
		// A null body sends neither content nor a JSON content type.
		JSONObject ret = body == null ? call(request) : call(request, body);
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		return ret.get("obj");
	}

	protected static JSONObject json(org.springframework.test.web.servlet.ResultActions result) throws Exception {
		// Read as UTF-8, since the mock response's default charset would garble the Chinese
		// messages.
		return JSON.parseObject(result.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}
}
