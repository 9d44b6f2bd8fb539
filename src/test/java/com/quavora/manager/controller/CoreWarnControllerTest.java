/*
 * Tests that the warning query returns only warnings that are enabled, inside their time window,
 * and whose rule is empty or evaluates true, and that the warning page uses the manager/home/warn
 * view.
 */
package com.quavora.manager.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;

class CoreWarnControllerTest extends ManagerTestBase {
	static final long DAY = 86400000L;

	/**
	 * Inserts a warning whose start and end times are offsets in milliseconds from now; its title
	 * equals its id.
	 */
	private void warn(String id, String rule, long from, long to, int enabled) {
		long now = System.currentTimeMillis();
		jdbc.update("INSERT INTO CORE_WARN (RWID, WARN_TITLE, WARN_STARTTIME, WARN_ENDTIME, WARN_RULE, SHIFQY) VALUES (?, ?, ?, ?, ?, ?)",
				id, id, new Timestamp(now + from), new Timestamp(now + to), rule, enabled);
	}

	@Test
	void activeWarningsWhoseRuleHolds() throws Exception {
		// W1 has a true rule and W2 has none, so both pass. W3's rule is false, W5's window ended
		// a day ago, and W6 is disabled.
		warn("TESTW1", "cxt != null", -DAY, DAY, 1);
		warn("TESTW2", null, -DAY, DAY, 1);
		warn("TESTW3", "1 > 2", -DAY, DAY, 1);
		warn("TESTW5", null, -2 * DAY, -DAY, 1);
		warn("TESTW6", null, -DAY, DAY, 0);
		try {
			JSONArray rows = (JSONArray) ok(post("/manager/corewarn/query"), null);
			// The TESTW prefix filter ignores seeded warnings, and sorting makes the comparison
			// independent of query order.
			List<String> ids = rows.stream().map(r -> ((JSONObject) r).getString("RWID")).filter(id -> id.startsWith("TESTW"))
					.sorted().collect(Collectors.toList());
			assertEquals(List.of("TESTW1", "TESTW2"), ids);
			mvc.perform(admin(get("/manager/corewarn/"))).andExpect(view().name("manager/home/warn"));
		} finally {
			jdbc.update("DELETE FROM CORE_WARN WHERE RWID LIKE 'TESTW%'");
		}
	}
}
