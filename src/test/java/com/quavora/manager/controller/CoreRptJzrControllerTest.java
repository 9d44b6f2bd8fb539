/*
 * Exercises the report base-date endpoints under /manager/rpt/jzr/: add, modify, query, the
 * uniqueness check, publish and remove. A record is created unpublished with FABZT 0 and changed
 * through its RWID. publish uses the strategy class named in PUBLISHSTRATEGY_CLASS, after which
 * the test expects FABZT 1 and a publish time. check returns only the message text, so success and
 * each kind of clash compare as plain strings.
 */
package com.quavora.manager.controller;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;

class CoreRptJzrControllerTest extends ManagerTestBase {
	static final String URL = "/manager/rpt/jzr/";
	static final String STRATEGY = "com.quavora.manager.service.impl.CoreRptJzrPublishStrategyServiceImpl";

	private String check(String rwid, String code, String date) throws Exception {
		return call(get(URL + "check").param("RWID", rwid).param("OBJCODE", code).param("JIZR", date)).getString("msg");
	}

	@Test
	void baseDatesAreKeptCheckedAndPublished() throws Exception {
		mvc.perform(admin(get(URL))).andExpect(content().string(containsString("报表基准日")));
		JSONObject jzr = (JSONObject) ok(put(URL + "add"), Map.of("OBJCODE", "RPT_A", "JIZR", "2031-03-31"));
		String id = jzr.getString("RWID");
		assertEquals(0, jzr.getIntValue("FABZT"));
		// The returned record still carries OBJCODE, although only JIZR was sent.
		JSONObject changed = (JSONObject) ok(post(URL + "modify"), Map.of("RWID", id, "JIZR", "2031-06-30"));
		assertEquals("2031-06-30", changed.getString("JIZR"));
		assertEquals("RPT_A", changed.getString("OBJCODE"));
		JSONArray found = (JSONArray) ok(post(URL + "query").param("OBJCODE", "RPT_A"), null);
		assertEquals(id, found.getJSONObject(0).getString("RWID"));

		// A record checked against its own values passes, because its RWID excludes it from the
		// clash test. An empty RWID stands for a new record, checked against all others.
		assertEquals("校验成功", check(id, "RPT_A", "2031-06-30"));
		assertEquals("基准日[2031-06-30]已存在，不能重复", check("", "RPT_B", "2031-06-30"));
		assertEquals("编号[RPT_A]已存在，不能重复", check("", "RPT_A", "2031-09-30"));
		assertEquals("校验成功", check("", "RPT_B", "2031-09-30"));

		JSONObject published = (JSONObject) ok(get(URL + "publish").param("RWID", id).param("PUBLISHSTRATEGY_CLASS", STRATEGY), null);
		assertEquals(1, published.getIntValue("FABZT"));
		assertNotNull(published.getDate("FABSJ"));
		assertEquals(1, jdbc.queryForObject("SELECT FABZT FROM CORE_RPT_JZR WHERE RWID=?", Integer.class, id));

		// ids is a comma-separated list, and the trailing ", " leaves a blank entry the test
		// expects to be tolerated.
		ok(delete(URL + "remove"), Map.of("ids", id + ", "));
		assertEquals(0, ((JSONArray) ok(post(URL + "query").param("OBJCODE", "RPT_A"), null)).size());
	}

	@Test
	void publishRefusesWithoutRecordOrStrategy() throws Exception {
		assertEquals("RWID不能为空", call(get(URL + "publish").param("PUBLISHSTRATEGY_CLASS", STRATEGY)).getString("msg"));
		// A class that is not a publish strategy is refused, and its name is echoed in the
		// message.
		assertEquals("发布方案类无效：java.lang.String", call(get(URL + "publish").param("RWID", "X").param("PUBLISHSTRATEGY_CLASS", "java.lang.String")).getString("msg"));
	}
}
