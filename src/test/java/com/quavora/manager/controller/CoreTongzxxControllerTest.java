/*
 * Tests notices: addNotice posts a Base64-encoded title, content and action, and CORE_TONGZXX gets
 * one row per recipient. Recipients are a single USERID, * for all active users of the org, or a
 * PARAMS condition on users. RUN, a base-36 timestamp, is appended to every title so rows left by
 * earlier runs do not match. The second test keeps an SSE connection open for the admin and waits
 * for the scheduled job to mark that notice sent, while the other user's notice stays unsent.
 */
package com.quavora.manager.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MvcResult;

import com.quavora.manager.ManagerTestBase;
import com.quavora.z1.core.message.sse.SseEmitterUtil;

class CoreTongzxxControllerTest extends ManagerTestBase {
	static final String ORG = "9C876276D8884BFF94DF343E2A4EED7D";
	static final String ADMIN = "D882BEC00A7E49B6A7B2C1DCB8A70E7C";
	static final String USER1 = "A23D84FF45FC475986069DFE62D38786";
	/**
	 * A millisecond time written in base 36 gives a short text of about eight characters.
	 */
	static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	private static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private void addNotice(String title, Map<String, Object> to) throws Exception {
		title += RUN;
		Map<String, Object> body = new java.util.HashMap<>(to);
		// Title, content and the XINGW action travel Base64-encoded and are stored decoded, as the
		// first test reads back.
		body.putAll(Map.of("TONGZXXBT", b64(title), "TONGZNR", b64("内容" + title), "TONGZLX", 1, "TONGZXXZ", "testnotice"));
		ok(post("/manager/notice/addNotice"), body);
	}

	private List<Map<String, Object>> notices(String title) {
		return jdbc.queryForList("SELECT * FROM CORE_TONGZXX WHERE TONGZXXBT = ?", title + RUN);
	}

	private Set<Object> users(String title) {
		return notices(title).stream().map(n -> n.get("USERID")).collect(Collectors.toSet());
	}

	@Test
	void noticeGoesToOneUserTheOrgOrTheUsersOfACondition() throws Exception {
		addNotice("test单个", Map.of("USERID", USER1, "XINGW", b64("/manager/index")));
		Map<String, Object> one = notices("test单个").get(0);
		assertEquals("内容test单个" + RUN, one.get("TONGZNR"));
		assertEquals("/manager/index", one.get("XINGW"));
		assertEquals(USER1, one.get("USERID"));
		// LAIYUSERID is the sender, the logged-in admin, and YID starts at 0 until setReadNotice
		// is called.
		assertEquals(ADMIN, one.get("LAIYUSERID"));
		assertEquals(0, one.get("YID"));

		addNotice("test全体", Map.of("USERID", "*"));
		// USERID * sends the notice to every active (ISUSED 1) user of the admin's org.
		assertEquals(Set.copyOf(jdbc.queryForList("SELECT RWID FROM CORE_USER WHERE ORGID = ? AND ISUSED = 1", Object.class, ORG)),
				users("test全体"));
		// PARAMS, a condition starting with AND, selects the recipients.
		addNotice("test条件", Map.of("PARAMS", " AND ZHANGHM = 'user1'"));
		assertEquals(Set.of(USER1), users("test条件"));

		ok(post("/manager/notice/setReadNotice").param("rwid", (String) one.get("RWID")), null);
		assertEquals(1, notices("test单个").get(0).get("YID"));
	}

	@Test
	void noticeMessageJobPushesOnlyToConnectedUsers() throws Exception {
		// The connect request stays open asynchronously, and its response collects the pushed
		// events.
		MvcResult sse = mvc.perform(admin(get("/manager/sse/connect"))).andExpect(request().asyncStarted()).andReturn();
		try {
			addNotice("test推送", Map.of("USERID", ADMIN));
			addNotice("test未连接", Map.of("USERID", USER1));
			// NoticeMessageJob runs every 5 seconds
			for (int i = 0; i < 75 && !notices("test推送").get(0).get("YIFS").equals(1); i++) {
				// At most 75 polls of 200 ms each, 15 seconds in all, which spans three job
				// periods.
				Thread.sleep(200);
			}
			assertEquals(1, notices("test推送").get(0).get("YIFS"));
			// USER1 has no connection, so its notice stays unsent.
			assertEquals(0, notices("test未连接").get(0).get("YIFS"));
			String events = sse.getResponse().getContentAsString(StandardCharsets.UTF_8);
			assertTrue(events.contains("event:testnotice") && events.contains("\"msgTitle\":\"test推送" + RUN + "\""), events);
			assertFalse(events.contains("test未连接"), events);
		} finally {
			// Completing the async context closes the stream, after which the admin is no longer
			// listed as online.
			sse.getRequest().getAsyncContext().complete();
		}
		assertFalse(SseEmitterUtil.getOnlineUserIds().contains(ADMIN));
	}
}
