/*
 * Covers the manager login flow and access control. The first test checks the login form, an org
 * code path that sets the orgid cookie, the message for an unknown code, and a wrong password. It
 * also opens the index pages as the admin and tries both logout routes with the redirects each
 * leaves. The second test shows user1 is refused with 403 on a query that the request sent through
 * call runs successfully.
 */
package com.quavora.manager.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import javax.servlet.http.Cookie;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

import com.quavora.manager.ManagerTestBase;

class CoreManagerHomeControllerTest extends ManagerTestBase {

	@Test
	void loginPagesConsoleAndLogout() throws Exception {
		mvc.perform(get("/manager")).andExpect(status().isOk()).andExpect(content().string(Matchers.containsString("name=\"password\"")));
		// A code in the path selects an org and stores its id in the orgid cookie; 999 gets the
		// unknown-code message instead.
		mvc.perform(get("/manager/001")).andExpect(cookie().value("orgid", "9C876276D8884BFF94DF343E2A4EED7D"));
		mvc.perform(get("/manager/999")).andExpect(content().string(Matchers.containsString("错误的预算代码")));
		mvc.perform(post("/manager").param("username", "admin").param("password", "wrong"))
				.andExpect(jsonPath("$.state").value("ERROR")).andExpect(jsonPath("$.msg").value("用户名或密码错误"));

		Cookie[] session = login("admin", "admin123");
		for (String page : new String[] { "/manager/index", "/manager/home/index", "/manager/home" }) {
			mvc.perform(get(page).cookie(session)).andExpect(status().isOk());
		}
		// logout2 answers JSON, after which the same cookies are redirected to the login page.
		mvc.perform(post("/manager/logout2").cookie(session)).andExpect(jsonPath("$.state").value("OK"));
		mvc.perform(get("/manager/index").cookie(session)).andExpect(redirectedUrl("/manager"));

		// Logging in through the org path redirects to the index. Logging out of that session
		// returns to the same org path rather than the bare login page.
		session = mvc.perform(post("/manager/001").param("username", "admin").param("password", "admin123"))
				.andExpect(redirectedUrl("/manager/index")).andReturn().getResponse().getCookies();
		mvc.perform(get("/manager/logout").cookie(session)).andExpect(redirectedUrl("/manager/001"));
		mvc.perform(get("/manager/home").cookie(session)).andExpect(redirectedUrl("/manager"));
	}

	@Test
	void resourceCodeRefusesUserWithoutTheResource() throws Exception {
		Cookie[] session = login("user1", "user123");
		mvc.perform(get("/manager/index").cookie(session)).andExpect(status().isOk());
		String body = mvc.perform(get("/manager/coretables/query").cookie(session)).andExpect(status().isForbidden())
				.andReturn().getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
		assertTrue(body.contains("无权限"), body);
		// The same URL sent through call answers OK, so the refusal is tied to user1's session.
		assertEquals("OK", call(get("/manager/coretables/query")).getString("state"));
	}
}
