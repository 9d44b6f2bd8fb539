/*
 * Runs the large screen endpoints through one lifecycle: add, rename, save and read content,
 * search, read by id, and open the designer. It then previews unsaved values posted with the
 * request, checks two refusal messages, and removes the record. After removal, querybyid yields a
 * null payload.
 */
package com.quavora.manager.controller;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;

class CoreLargeScreenControllerTest extends ManagerTestBase {
	static final String URL = "/manager/largescreen/";

	@Test
	void designContentPreviewAndRemove() throws Exception {
		mvc.perform(admin(get(URL))).andExpect(content().string(containsString("大屏展示")));
		String id = ((JSONObject) ok(put(URL + "add"), Map.of("OBJCODE", "G_LS1", "OBJNAME", "大屏一"))).getString("RWID");
		ok(post(URL + "modify"), Map.of("RWID", id, "OBJNAME", "大屏一改"));
		ok(post(URL + "content/modify"), Map.of("RWID", id, "LS_CONTENT", "{\"w\":1920}"));
		// content/query returns the stored content string itself as the payload.
		assertEquals("{\"w\":1920}", ok(get(URL + "content/query").param("RWID", id), null));
		assertEquals("大屏一改", call(post(URL + "query").param("SEARCHVALUE", "G_LS1")).getJSONArray("obj").getJSONObject(0).getString("OBJNAME"));
		assertEquals("{\"w\":1920}", ((JSONObject) ok(get(URL + "querybyid").param("RWID", id), null)).getString("LS_CONTENT"));
		mvc.perform(admin(get(URL + "design").param("RWID", id))).andExpect(content().string(containsString(id)));
		// Preview renders the posted OBJNAME and LS_CONTENT instead of the stored row, so the page
		// title shows the unsaved name.
		mvc.perform(admin(post(URL + "preview").param("RWID", id).param("OBJNAME", "未保存").param("LS_CONTENT", "{\"w\":<b>1</b>}")))
				.andExpect(content().string(containsString("<title>未保存</title>")));

		assertEquals("保存失败：RWID不能为空", call(post(URL + "content/modify"), Map.of("LS_CONTENT", "x")).getString("msg"));
		assertEquals("请选择需要删除的数据", call(delete(URL + "remove"), Map.of("ids", " ")).getString("msg"));
		ok(delete(URL + "remove"), Map.of("ids", id));
		assertNull(ok(get(URL + "querybyid").param("RWID", id), null));
	}
}
