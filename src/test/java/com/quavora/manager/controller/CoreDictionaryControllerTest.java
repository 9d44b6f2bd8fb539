/*
 * Drives the core dictionary endpoints through MockMvc. Dictionaries are created with addDict and
 * entries with addEntry. The values helper takes one field from each returned JSON array, so lists
 * of names can be compared in order. The first test follows one dictionary from the page render
 * through rename, nested entries, every lookup endpoint, and the deletes in the order the refusal
 * messages require. The second test covers how the list refreshes after an entry is added, the
 * lookup with no dictionary id, and type "3" dictionaries whose ZDMX_GUANLBM holds either a JSON
 * array or a SELECT statement.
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
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;

class CoreDictionaryControllerTest extends ManagerTestBase {
	static final String URL = "/manager/coredictionary/";

	/**
	 * The name is the code plus a fixed suffix. The Map.of result is copied into a HashMap because
	 * Map.of maps are immutable and reject nulls, so fluentPut can still add a null script
	 * afterwards. Returns the new dictionary's RWID.
	 */
	private String addDict(String code, String type, String script) throws Exception {
		return ((JSONObject) ok(put(URL + "add"), new JSONObject(new HashMap<>(Map.of("ZDMX_BIANH", code, "ZDMX_MINGC", code + "字典", "ZDMX_LEIX", type)))
				.fluentPut("ZDMX_GUANLBM", script))).getString("RWID");
	}

	/**
	 * One name fills the code, label and value, so the lookups below can compare any of those
	 * fields against the names. The parent goes in through fluentPut for the same null reason as
	 * in addDict. Returns the saved entry, which the tests read for RWID, SYS_PARENTS and
	 * SYS_SORT.
	 */
	private JSONObject addEntry(String dict, String name, String parent) throws Exception {
		return (JSONObject) ok(put(URL + "addmx"), new JSONObject(new HashMap<>(Map.of("ZDZ_DICTIONARYID", dict, "ZDZ_BIANH", name, "ZDZ_MINGC", name, "ZDZ_ZIDZ", name)))
				.fluentPut("SYS_PARENTID", parent));
	}

	/**
	 * Casts the payload to a JSONArray and keeps one string per row in response order, so the
	 * assertions also check ordering. A row without the key gives null.
	 */
	private List<String> values(Object list, String key) {
		return ((JSONArray) list).stream().map(o -> ((JSONObject) o).getString(key)).collect(Collectors.toList());
	}

	@Test
	void dictionariesEntriesTreeAndLookups() throws Exception {
		mvc.perform(admin(get(URL))).andExpect(status().isOk()).andExpect(content().string(containsString("数据字典")));
		// The dictionary id returned here scopes every entry, lookup and delete below.
		String dict = addDict("D_TREE", "1", null);
		ok(post(URL + "modify"), Map.of("RWID", dict, "ZDMX_MINGC", "改名"));
		JSONArray found = (JSONArray) ok(post(URL + "query").param("ZDMX_BIANH", "D_TREE"), null);
		assertEquals("改名", found.getJSONObject(0).getString("ZDMX_MINGC"));

		JSONObject a = addEntry(dict, "A", null);
		JSONObject b = addEntry(dict, "B", a.getString("RWID"));
		// A child's SYS_PARENTS joins the ancestor RWID and its own with an underscore, e.g. A's
		// id + "_" + B's id. B is A's first child, so sorting under a parent starts at 1.
		assertEquals(a.getString("RWID") + "_" + b.getString("RWID"), b.getString("SYS_PARENTS"));
		assertEquals(1, b.getIntValue("SYS_SORT"));
		ok(post(URL + "modifymx"), Map.of("RWID", b.getString("RWID"), "ZDZ_DICTIONARYID", dict, "ZDZ_MINGC", "B2"));
		// The flat query and the tree query must both return A before its child, and both must
		// show the renamed label B2.
		assertEquals(List.of("A", "B2"), values(ok(post(URL + "querymx").param("ZDZ_DICTIONARYID", dict), null), "ZDZ_MINGC"));
		assertEquals(List.of("A", "B2"), values(ok(post(URL + "querymxtree").param("ZDZ_DICTIONARYID", dict), null), "ZDZ_MINGC"));

		// querydictionarybyid answers rows with VALUE. Adding KEY narrows the result to the entry
		// with that RWID.
		assertEquals(List.of("A", "B2"), values(ok(get(URL + "querydictionarybyid").param("RWID", dict), null), "VALUE"));
		assertEquals(List.of("B2"), values(ok(get(URL + "querydictionarybyid").param("RWID", dict).param("KEY", b.getString("RWID")), null), "VALUE"));
		assertEquals(List.of("A", "B2"), values(ok(get(URL + "querydictionarymxlist").param("code", "D_TREE"), null), "ZDZ_MINGC"));
		// Expects exactly these three seeded menu values in this order, so any change to the seed
		// data breaks this line.
		assertEquals(List.of("菜单", "首页设计", "其他菜单"), values(ok(get(URL + "querymenudictionary"), null), "VALUE"));

		// Deletes are refused while something still hangs below: an entry that has a child, or a
		// dictionary that still holds entries. An id list that is blank after trimming is refused
		// as well. The successful order is child, then parent, then dictionary.
		assertEquals("字典明细【A】中包含子节点，请先删除子节点", call(delete(URL + "removemx"), Map.of("id", a.getString("RWID"))).getString("msg"));
		assertEquals("字典项【改名】中包含有字典明细，无法删除", call(delete(URL + "remove"), Map.of("id", dict)).getString("msg"));
		assertEquals("请选择需要删除的数据字典", call(delete(URL + "remove"), Map.of("id", " , ")).getString("msg"));
		ok(delete(URL + "removemx"), Map.of("id", b.getString("RWID")));
		ok(delete(URL + "removemx"), Map.of("id", a.getString("RWID")));
		ok(delete(URL + "remove"), Map.of("id", dict));
		// An empty query result confirms the dictionary row itself is gone.
		assertEquals(0, ((JSONArray) ok(post(URL + "query").param("ZDMX_BIANH", "D_TREE"), null)).size());
	}

	@Test
	void cachedListsKeyFilterAndScriptDictionaries() throws Exception {
		// Type "2" dictionary whose entries are read back through the lookup that keeps a cached
		// list.
		String dict = addDict("D_LIST", "2", null);
		String x = addEntry(dict, "X", null).getString("RWID");
		addEntry(dict, "Y", null);
		assertEquals(List.of("X", "Y"), values(ok(get(URL + "querydictionarybyid").param("RWID", dict), null), "VALUE"));
		// a new entry evicts the cached list
		addEntry(dict, "Z", null);
		assertEquals(3, ((JSONArray) ok(get(URL + "querydictionarybyid").param("RWID", dict), null)).size());
		// without RWID the condition query answers every entry
		assertTrue(values(ok(get(URL + "querydictionarybyid"), null), "VALUE").containsAll(List.of("X", "菜单")));

		// Entries are given inline as a JSON array. The third has no RWID yet still appears, and
		// the order follows the array.
		String json = addDict("D_JSON", "3", "[{\"RWID\":\"J1\",\"ZDZ_MINGC\":\"甲\",\"ZDZ_ZIDZ\":\"1\"},{\"RWID\":\"J2\",\"ZDZ_MINGC\":\"乙\",\"ZDZ_ZIDZ\":\"2\"},{\"ZDZ_MINGC\":\"Selected\"}]");
		assertEquals(List.of("甲", "乙", "Selected"), values(ok(get(URL + "querydictionarybyid").param("RWID", json), null), "VALUE"));
		assertEquals(List.of("甲", "乙", "Selected"), values(ok(get(URL + "querydictionarymxlist").param("code", "D_JSON"), null), "ZDZ_MINGC"));
		// This dictionary's SELECT reads D_LIST's entries ordered by SYS_SORT. Queries on this
		// dictionary's id must therefore return X, Y, Z in insertion order.
		String sql = addDict("D_SQL", "3", "SELECT RWID, ZDZ_MINGC FROM CORE_DICTIONARYMX WHERE ZDZ_DICTIONARYID='" + dict + "' ORDER BY SYS_SORT");
		assertEquals(List.of("X", "Y", "Z"), values(ok(post(URL + "querymxtree").param("ZDZ_DICTIONARYID", sql), null), "ZDZ_MINGC"));
		assertEquals(List.of("X", "Y", "Z"), values(ok(get(URL + "querydictionarybyid").param("RWID", sql), null), "VALUE"));
	}
}
