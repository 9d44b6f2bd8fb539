/*
 * Tests the homepage design endpoints. A design is added, renamed, given content, cloned under a
 * new code, searched, opened in the designer and preview, checked for code uniqueness, and
 * removed. A second test checks the refusal messages for blank ids, codes and id lists. The third
 * checks what web/index and console/index render. The admin gets DEFAULT_HOMEPAGE even when an
 * ungranted menu sorts first, while user1 falls back to the home index and gets an empty modules
 * list.
 */
package com.quavora.manager.controller;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;

class CoreHomepageDesignControllerTest extends ManagerTestBase {
	static final String URL = "/manager/corehomepage/";
	/**
	 * RWID of the homepage that the admin's index pages must embed.
	 */
	static final String DEFAULT_HOMEPAGE = "3602AA74C0A74D6C8D6B570C3048237B";
	/**
	 * Parent id under which the extra menu row is inserted.
	 */
	static final String WEB = "06EDFC91D4AF4C7A9C91A43DF1807BC2";

	/**
	 * Asks check/objcode whether the code is taken, excluding the record given as RWID. Returns
	 * true only when hasObjcode is the string "1".
	 */
	private boolean hasCode(String code, String rwid) throws Exception {
		return "1".equals(((JSONObject) ok(get(URL + "check/objcode").param("OBJCODE", code).param("RWID", rwid), null)).getString("hasObjcode"));
	}

	@Test
	void designCloneContentAndRemove() throws Exception {
		mvc.perform(admin(get(URL))).andExpect(content().string(containsString("首页设计")));
		String id = ((JSONObject) ok(put(URL + "add"), Map.of("OBJCODE", "G_HP1", "OBJNAME", "首页一"))).getString("RWID");
		ok(post(URL + "modify"), Map.of("RWID", id, "OBJNAME", "首页一改"));
		ok(post(URL + "hpcontent/modify"), Map.of("RWID", id, "HP_CONTENT", "{\"items\":[1]}"));
		// hpcontent/query returns the stored content string itself as the payload.
		assertEquals("{\"items\":[1]}", ok(get(URL + "hpcontent/query").param("RWID", id), null));
		// The clone takes the new OBJCODE and copies the name and content from the source RWID.
		JSONObject copy = (JSONObject) ok(post(URL + "clone"), Map.of("RWID", id, "OBJCODE", "G_HP2"));
		JSONObject read = (JSONObject) ok(get(URL + "querybyid").param("RWID", copy.getString("RWID")), null);
		assertEquals(List.of("G_HP2", "首页一改", "{\"items\":[1]}"), List.of(read.getString("OBJCODE"), read.getString("OBJNAME"), read.getString("HP_CONTENT")));
		// Both G_HP1 and its clone G_HP2 match the G_HP prefix.
		assertEquals(2, call(post(URL + "query").param("SEARCHVALUE", "G_HP")).getIntValue("total"));
		mvc.perform(admin(get(URL + "design").param("RWID", id))).andExpect(content().string(containsString(id)));
		mvc.perform(admin(get(URL + "preview").param("RWID", id))).andExpect(view().name("manager/corehomepage/homepage"));

		// The code counts as taken when checked with no RWID or from the clone, but not from the
		// design that owns it.
		assertTrue(hasCode("G_HP1", null));
		assertTrue(!hasCode("G_HP1", id), "a homepage keeps its own code");
		assertTrue(hasCode("G_HP1", copy.getString("RWID")));
		// Comma-separated ids remove both designs in one call, after which the code is free again.
		ok(delete(URL + "remove"), Map.of("ids", id + "," + copy.getString("RWID")));
		assertTrue(!hasCode("G_HP1", null));
	}

	@Test
	void refusesBlankIdsCodesAndMissingSource() throws Exception {
		assertEquals("首页设计RWID不能为空", call(get(URL + "querybyid")).getString("msg"));
		assertEquals("编号不能为空", call(get(URL + "check/objcode").param("OBJCODE", " ")).getString("msg"));
		assertEquals("保存失败：首页设计RWID不能为空", call(post(URL + "hpcontent/modify"), Map.of("HP_CONTENT", "x")).getString("msg"));
		assertEquals("请求选择需要删除的首页设计记录", call(delete(URL + "remove"), Map.of("ids", "")).getString("msg"));
	}

	@Test
	void userHomepageIsTheFirstGrantedHomepageMenu() throws Exception {
		// Inserts a menu row with SYS_SORT -1 so it sorts ahead of its siblings. Its action
		// previews another design and no grant is inserted for it, yet both index pages must still
		// show DEFAULT_HOMEPAGE.
		jdbc.update("INSERT INTO CORE_RES (RWID, OBJCODE, OBJNAME, RES_TYPE, RES_ACTION, SYS_PARENTID, SYS_SORT) VALUES"
				+ " ('G_HP_UNGRANTED', 'G_HP_UNGRANTED', '未授权首页', '4C5CE7CCD7124C448A82E65B965B36CC', '/manager/corehomepage/preview?RWID=OTHER', ?, -1)", WEB);
		// The finally block deletes the inserted row even when an assertion fails, so later tests
		// do not see it.
		try {
			for (String page : new String[] { "web/index", "console/index" }) {
				mvc.perform(admin(get(URL + page))).andExpect(view().name("manager/corehomepage/homepage"))
						.andExpect(content().string(containsString(DEFAULT_HOMEPAGE)));
			}
		} finally {
			jdbc.update("DELETE FROM CORE_RES WHERE RWID='G_HP_UNGRANTED'");
		}
		Cookie[] user1 = login("user1", "user123");
		// user1 gets the plain home index view for both pages.
		mvc.perform(get(URL + "web/index").cookie(user1)).andExpect(view().name("manager/home/index"));
		mvc.perform(get(URL + "console/index").cookie(user1)).andExpect(view().name("manager/home/index"));

		List<String> modules = ((JSONArray) ok(get(URL + "modules"), null)).stream().map(m -> ((JSONObject) m).getString("OBJNAME")).collect(Collectors.toList());
		assertTrue(modules.contains("首页设计") && !modules.contains("删除功能"), modules.toString());
		// user1's modules list is compared as the raw JSON text "[]".
		assertEquals("[]", json(mvc.perform(get(URL + "modules").cookie(user1))).getString("obj"));
	}
}
