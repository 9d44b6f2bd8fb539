/*
 * Tests the resource tree behind menus, functions and projects. All three are stored as CORE_RES
 * rows and read back with JdbcTemplate to check the stored columns. Helpers add menus and
 * functions through the endpoints, delete a menu for a chosen org, read a row, count rows, and
 * test whether a JSON array holds an RWID. The tests cover the basic operations for each kind,
 * moving a menu subtree, and deletion refusals. They also check the cascading removal of buttons,
 * grants and per-org rows, and how function moves rewrite SYS_PARENTS and SYS_ISLEAF.
 */
package com.quavora.manager.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;

class CoreMenuControllerTest extends ManagerTestBase {
	/**
	 * Org id the admin's rows are stored under; the login test expects the same value in the orgid
	 * cookie.
	 */
	static final String ORG = "9C876276D8884BFF94DF343E2A4EED7D";
	/**
	 * Second org id, used only for per-org detail rows in the deletion test.
	 */
	static final String OTHER_ORG = "B6B6B6B6B6B6B6B6B6B6B6B6B6B6B6B6";
	/**
	 * Parent RWID of top-level menus, which also begins their SYS_PARENTS.
	 */
	static final String ROOT = "14222E8EA8C53DDD06B824864F78FFCC";
	/**
	 * RES_TYPE values: menus are added with TYPE_MENU, function rows must carry TYPE_FUNCTION, and
	 * TYPE_BUTTON marks the hand-inserted button row.
	 */
	static final String TYPE_MENU = "D0F4A751E3654AB3A714B8A0309D0BCB";
	static final String TYPE_FUNCTION = "A04536DED47F4716B44B18D2CD3A2521";
	static final String TYPE_BUTTON = "BB8C269F94114CAD8E0FFE530A404C64";

	/**
	 * The name serves as both code and label. An optional first varargs element becomes
	 * RELE_RES_ID, linking the menu to a function, which is why the immutable Map.of result is
	 * copied into a HashMap.
	 */
	private JSONObject menu(String name, String parent, String... rele) throws Exception {
		Map<String, String> menu = new HashMap<>(Map.of("OBJCODE", name, "OBJNAME", name, "RES_TYPE", TYPE_MENU, "SYS_PARENTID", parent));
		if (rele.length > 0) {
			menu.put("RELE_RES_ID", rele[0]);
		}
		return (JSONObject) ok(post("/manager/coremenu/add"), menu);
	}

	/**
	 * ORGID stays ORG while SELORGID picks the org whose view is deleted. With OTHER_ORG only that
	 * org's detail rows go; with ORG the resource itself goes.
	 */
	private JSONObject delMenu(String id, String selOrg) throws Exception {
		return call(delete("/manager/coremenu/del"), Map.of("RWID", id, "ORGID", ORG, "OBJNAME", "x", "SELORGID", selOrg));
	}

	/**
	 * The add reply is ignored and the RWID is looked up by OBJCODE, so codes must be unique in
	 * CORE_RES. A null parent is left out of the map because Map.of rejects nulls.
	 */
	private String function(String code, String parent) throws Exception {
		ok(post("/manager/corefunction/add"), parent == null ? Map.of("OBJCODE", code, "OBJNAME", code) : Map.of("OBJCODE", code, "OBJNAME", code, "SYS_PARENTID", parent));
		return jdbc.queryForObject("SELECT RWID FROM CORE_RES WHERE OBJCODE=?", String.class, code);
	}

	private Map<String, Object> res(String id) {
		return jdbc.queryForMap("SELECT * FROM CORE_RES WHERE RWID=?", id);
	}

	/**
	 * Takes the tail of a FROM clause, e.g. "CORE_RES WHERE RWID IN (?,?)", and binds args to its
	 * placeholders.
	 */
	private int count(String sql, Object... args) {
		return jdbc.queryForObject("SELECT COUNT(1) FROM " + sql, Integer.class, args);
	}

	private static boolean has(Object rows, String id) {
		return ((JSONArray) rows).stream().anyMatch(r -> id.equals(((JSONObject) r).getString("RWID")));
	}

	@Test
	void menusAddQueryModifyDelete() throws Exception {
		// The new top-level menu is expected at the floor of the largest SYS_SORT under ROOT plus
		// one, e.g. 7.5 gives 8.0.
		double sort = Math.floor(jdbc.queryForObject("SELECT MAX(SYS_SORT) FROM CORE_RES WHERE SYS_PARENTID=?", Double.class, ROOT)) + 1;
		JSONObject added = menu("TEST菜单", ROOT);
		String id = added.getString("RWID");
		// Top-level menus sit at level 1, and their path starts with ROOT.
		assertEquals(ROOT + "_" + id, added.getString("SYS_PARENTS"));
		assertEquals(1, added.getIntValue("SYS_LEV"));
		assertEquals(sort, added.getDoubleValue("SYS_SORT"));
		assertEquals(ORG, res(id).get("ORGID"));
		String child = menu("TEST子菜单", id).getString("RWID");
		// Adding a child clears the parent's SYS_ISLEAF; deleting that child later sets it back to
		// 1.
		assertEquals(0, res(id).get("SYS_ISLEAF"));
		JSONArray all = (JSONArray) ok(post("/manager/coremenu/query"), null);
		assertTrue(has(all, ROOT) && has(all, id) && has(all, child));
		// Querying with RWID returns just that row, here at level 2.
		JSONArray one = (JSONArray) ok(post("/manager/coremenu/query").param("RWID", child), null);
		assertEquals(2, one.getJSONObject(0).getIntValue("SYS_LEV"));
		assertEquals(1, one.size());
		assertEquals("改名", ((JSONObject) ok(post("/manager/coremenu/modify"), Map.of("RWID", child, "OBJNAME", "改名"))).getString("OBJNAME"));
		assertEquals("改名", res(child).get("OBJNAME"));
		assertEquals("OK", delMenu(child, ORG).getString("state"));
		assertEquals(1, res(id).get("SYS_ISLEAF"));
		assertEquals("OK", delMenu(id, ORG).getString("state"));
		assertEquals(0, count("CORE_RES WHERE RWID IN (?,?)", id, child));
	}

	@Test
	void functionsAddQueryModifyDelete() throws Exception {
		// Function sort numbers count across all function rows, not per parent: the largest
		// SYS_SORT cast to an integer plus one, or 1 when none exist.
		int sort = jdbc.queryForObject("SELECT CAST(IFNULL(MAX(SYS_SORT),0) AS SIGNED) FROM CORE_RES WHERE RES_TYPE=?", Integer.class, TYPE_FUNCTION) + 1;
		String a = function("TESTFNA", null);
		String b = function("TESTFNB", a);
		JSONObject found = call(post("/manager/corefunction/query").param("OBJCODE", "TESTFN"));
		assertEquals(2, found.getIntValue("total"));
		assertTrue(has(found.get("obj"), a) && has(found.get("obj"), b));
		// A root function's SYS_PARENTS is its own RWID alone, without the ROOT prefix that menus
		// carry.
		assertEquals(a, res(a).get("SYS_PARENTS"));
		assertEquals(a + "_" + b, res(b).get("SYS_PARENTS"));
		assertEquals(TYPE_FUNCTION, res(b).get("RES_TYPE"));
		assertEquals(0, res(a).get("SYS_ISLEAF"));
		assertEquals((double) sort, ((Number) res(a).get("SYS_SORT")).doubleValue());
		assertTrue(has(ok(get("/manager/corefunction/queryorgddata"), null), ORG));
		// An empty SYS_PARENTID makes b a root, so its path shrinks to its own id.
		ok(post("/manager/corefunction/modify"), Map.of("RWID", b, "OBJNAME", "改名", "SYS_PARENTID", ""));
		assertEquals(b, res(b).get("SYS_PARENTS"));
		assertEquals("改名", res(b).get("OBJNAME"));
		// del takes a JSON list of rows; here the child is listed before its parent.
		ok(delete("/manager/corefunction/del"), List.of(Map.of("RWID", b), Map.of("RWID", a)));
		assertEquals(0, count("CORE_RES WHERE RWID IN (?,?)", a, b));
	}

	@Test
	void projectsAddQueryShowModifyRemove() throws Exception {
		JSONObject added = (JSONObject) ok(post("/manager/coreproject/add"), Map.of("OBJCODE", "TESTP", "OBJNAME", "TEST项目"));
		String id = added.getString("RWID");
		// A project refers to itself in RELE_RES_ID and is the root of its own path.
		assertEquals(id, added.getString("RELE_RES_ID"));
		assertEquals(id, res(id).get("SYS_PARENTS"));
		assertTrue(has(ok(post("/manager/coreproject/query"), null), id));
		// queryshow lists ROOT but not the new project.
		JSONArray shown = (JSONArray) ok(post("/manager/coreproject/queryshow"), null);
		assertTrue(has(shown, ROOT));
		assertFalse(has(shown, id));
		ok(post("/manager/coreproject/modify"), Map.of("RWID", id, "OBJNAME", "改名"));
		assertEquals("改名", res(id).get("OBJNAME"));
		ok(delete("/manager/coreproject/remove"), Map.of("RWID", id));
		assertFalse(has(ok(post("/manager/coreproject/query"), null), id));
	}

	@Test
	void movingKeepsPathsLevelsAndLeafFlags() throws Exception {
		String a = menu("TEST移A", ROOT).getString("RWID");
		String b = menu("TEST移B", ROOT).getString("RWID");
		String c = menu("TEST移C", b).getString("RWID");
		// Moving b under a rewrites every descendant's path and level, so c becomes ROOT_a_b_c at
		// level 3 and a stops being a leaf.
		ok(post("/manager/coremenu/modify"), Map.of("RWID", b, "SYS_PARENTID", a));
		assertEquals(ROOT + "_" + a + "_" + b + "_" + c, res(c).get("SYS_PARENTS"));
		assertEquals(3, res(c).get("SYS_LEV"));
		assertEquals(0, res(a).get("SYS_ISLEAF"));
		// Moving b back to ROOT restores a's leaf flag and shortens c's path.
		ok(post("/manager/coremenu/modify"), Map.of("RWID", b, "SYS_PARENTID", ROOT));
		assertEquals(1, res(a).get("SYS_ISLEAF"));
		assertEquals(ROOT + "_" + b + "_" + c, res(c).get("SYS_PARENTS"));
		// Deletes leaf first, as the refusal for rows with children requires; the replies are not
		// checked.
		for (String id : List.of(c, b, a)) {
			delMenu(id, ORG);
		}
	}

	@Test
	void deletingMenusAndProjects() throws Exception {
		String project = ((JSONObject) ok(post("/manager/coreproject/add"), Map.of("OBJCODE", "TESTP2", "OBJNAME", "TEST项目2"))).getString("RWID");
		String menu = menu("TEST删A", project).getString("RWID");
		String child = menu("TEST删B", menu).getString("RWID");
		// A menu with a child is refused, and so is a project that still holds menus.
		assertEquals("资源【TEST删A】存在下级资源，请先删除下级资源", delMenu(menu, ORG).getString("msg"));
		assertEquals("ERROR", call(delete("/manager/coreproject/remove"), Map.of("RWID", project)).getString("state"));
		delMenu(child, ORG);

		// Adds by hand a button under the menu with its full SYS_PARENTS, grants on both menu and
		// button, and an OTHER_ORG detail row linking TESTFUNC.
		String button = menu + "_BTN";
		jdbc.update("INSERT INTO CORE_RES (RWID, OBJNAME, RES_TYPE, ORGID, SYS_PARENTID, SYS_PARENTS) VALUES (?,'按钮',?,?,?,?)",
				button, TYPE_BUTTON, ORG, menu, project + "_" + menu + "_" + button);
		jdbc.update("INSERT INTO CORE_RIGHT_RES (RWID, ROLE_DEP_ID, RES_ID, AUTH_VALUE) VALUES ('TESTRR1','TESTROLE',?,'1'), ('TESTRR2','TESTROLE',?,'1')", menu, button);
		jdbc.update("INSERT INTO CORE_RES_MX (RWID, RES_ID, ORGID, RELE_RES_ID) VALUES ('TESTMX1',?,?,'TESTFUNC')", menu, OTHER_ORG);
		// Querying with orgid returns the other org's RELE_RES_ID from its detail row.
		JSONArray otherOrg = (JSONArray) ok(post("/manager/coremenu/query").param("orgid", OTHER_ORG).param("RWID", menu), null);
		assertEquals("TESTFUNC", otherOrg.getJSONObject(0).getString("RELE_RES_ID"));
		// Deleting for OTHER_ORG drops only that org's detail rows, and the menu and button stay.
		assertEquals("OK", delMenu(menu, OTHER_ORG).getString("state"));
		assertEquals(0, count("CORE_RES_MX WHERE RES_ID=?", menu));
		assertEquals(2, count("CORE_RES WHERE RWID IN (?,?)", menu, button));
		// Deleting for ORG removes the menu together with its button and both grants, and the
		// project becomes a leaf again.
		assertEquals("OK", delMenu(menu, ORG).getString("state"));
		assertEquals(0, count("CORE_RES WHERE RWID IN (?,?)", menu, button));
		assertEquals(0, count("CORE_RIGHT_RES WHERE ROLE_DEP_ID='TESTROLE'"));
		assertEquals(1, res(project).get("SYS_ISLEAF"));
		ok(delete("/manager/coreproject/remove"), Map.of("RWID", project));
	}

	@Test
	void functionDeleteAndModifyKeepTheTree() throws Exception {
		String a = function("TESTFR_A", null);
		String b = function("TESTFR_B", a);
		String c1 = function("TESTFR_C1", b);
		String c2 = function("TESTFR_C2", b);
		// Links the menu to c2, so that function is refused deletion while the link exists.
		String linked = menu("TESTFR菜单", ROOT, c2).getString("RWID");
		// The refusal message names the OBJNAME sent in the request, not the stored name.
		assertEquals("功能：B已经与菜单关联，不能删除该功能", call(delete("/manager/corefunction/del"), List.of(Map.of("RWID", c2, "OBJNAME", "B"))).getString("msg"));
		assertEquals("功能：A存在子功能，请先删除子功能", call(delete("/manager/corefunction/del"), List.of(Map.of("RWID", a, "OBJNAME", "A"))).getString("msg"));
		delMenu(linked, ORG);
		// Deleting c1 leaves b's path unchanged.
		ok(delete("/manager/corefunction/del"), List.of(Map.of("RWID", c1, "SYS_PARENTID", b)));
		assertEquals(a + "_" + b, res(b).get("SYS_PARENTS"));
		ok(post("/manager/corefunction/modify"), Map.of("RWID", c2, "OBJNAME", "改名"));
		assertEquals(a + "_" + b + "_" + c2, res(c2).get("SYS_PARENTS"));
		// Making b a root rewrites its descendant c2's path to b_c2.
		ok(post("/manager/corefunction/modify"), Map.of("RWID", b, "SYS_PARENTID", ""));
		assertEquals(b + "_" + c2, res(c2).get("SYS_PARENTS"));
		ok(delete("/manager/corefunction/del"), List.of(Map.of("RWID", c2, "SYS_PARENTID", b)));
		// Once its last child is deleted, b is a leaf again.
		assertEquals(1, res(b).get("SYS_ISLEAF"));
		ok(delete("/manager/corefunction/del"), List.of(Map.of("RWID", b), Map.of("RWID", a)));
		assertEquals(0, count("CORE_RES WHERE OBJCODE LIKE 'TESTFR%'"));
	}
}
