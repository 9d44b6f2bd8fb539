/*
 * Checks, as the admin user, that three plain pages render their title text and that the server
 * status endpoints report memory, CPU and disk usage as whole percentages.
 */
package com.quavora.manager.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

import com.quavora.manager.ManagerTestBase;

class CoreServerControllerTest extends ManagerTestBase {

	@Test
	void plainPagesRender() throws Exception {
		mvc.perform(admin(get("/manager/server/"))).andExpect(status().isOk())
				.andExpect(content().string(Matchers.containsString("服务器状态")));
		mvc.perform(admin(get("/manager/coresettings/"))).andExpect(status().isOk())
				.andExpect(content().string(Matchers.containsString("系统设置")));
		mvc.perform(admin(get("/manager/coremarket/"))).andExpect(status().isOk())
				.andExpect(content().string(Matchers.containsString("应用市场")));
	}

	@Test
	void serverStatusInPercent() throws Exception {
		// The pattern takes one to three digits followed by %, such as 7% or 100%; a decimal point
		// or a missing sign fails it.
		mvc.perform(admin(post("/manager/server/query"))).andExpect(jsonPath("$.state").value("OK"))
				.andExpect(jsonPath("$.obj.memory").value(Matchers.matchesPattern("\\d{1,3}%")))
				.andExpect(jsonPath("$.obj.cpu").value(Matchers.matchesPattern("\\d{1,3}%")));
		// Only the first disk entry is checked, for its fixed label and for its percentage.
		mvc.perform(admin(post("/manager/server/querydisc"))).andExpect(jsonPath("$.state").value("OK"))
				.andExpect(jsonPath("$.obj[0].name").value("Linux磁盘使用率"))
				.andExpect(jsonPath("$.obj[0].value").value(Matchers.matchesPattern("\\d{1,3}%")));
	}
}
