/*
 * Drives the /manager/coreroleauth endpoints as the admin through the base class helpers, and
 * checks each effect both in the JSON answers and directly in the CORE_ROLE, CORE_ROLE_MX,
 * CORE_USERDEPT and CORE_RIGHT_RES tables through JdbcTemplate. The fixed ids are rows the tests
 * expect in the initialised database; OTHER_ORG is only ever passed as an id to link roles to.
 * Each test creates its own role with a distinct OBJCODE and deletes it when it passes, so the
 * tests can share the database in any order.
 */
package com.quavora.manager.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;

class CoreAuthControllerTest extends ManagerTestBase {
	/**
	 * New roles land in this org without it being sent, so it is the org of the admin's session.
	 */
	static final String ORG = "9C876276D8884BFF94DF343E2A4EED7D";
	static final String OTHER_ORG = "A5A5A5A5A5A5A5A5A5A5A5A5A5A5A5A5";
	static final String ADMIN_ROLE = "E555C6219EAD42A69C7DD216528B3F28";
	static final String USER1 = "A23D84FF45FC475986069DFE62D38786";
	static final String DEPT = "D44F99D7F7B94BDB94BEF5662902DF75";
	static final String MENU_RES = "8B3E065550624EE798258B73D13A7C5F";
	static final String TABLES_RES = "27CF09EEC3694AED9DA756E573337E8B";
	static final String FUNCTION_RES = "FA55B76E0CF0433696826638A1B1269F";

	/**
	 * Creates a role from its code, then reads the role's RWID from the table because the add
	 * answer is not used. A code already present twice would make queryForObject fail on more than
	 * one row.
	 */
	private String addRole(String code) throws Exception {
		ok(post("/manager/coreroleauth/addRole"), Map.of("OBJCODE", code, "OBJNAME", code + "角色"));
		return jdbc.queryForObject("SELECT RWID FROM CORE_ROLE WHERE OBJCODE=?", String.class, code);
	}

	/**
	 * True when any row of a JSON array answer has this RWID; every row must be a JSONObject.
	 */
	private static boolean has(Object rows, String id) {
		return ((JSONArray) rows).stream().anyMatch(r -> id.equals(((JSONObject) r).getString("RWID")));
	}

	/**
	 * queryAuth returns every resource, with AUTH_VALUE null where the role holds no right, so
	 * dropping null values leaves only the rights granted. assertEquals compares map contents, so
	 * TreeMap ordering does not matter there.
	 */
	private Map<String, String> granted(String role) throws Exception {
		JSONArray rows = (JSONArray) ok(get("/manager/coreroleauth/queryAuth").param("ROLE_DEP_ID", role), null);
		Map<String, String> auth = new TreeMap<>();
		rows.forEach(r -> auth.put(((JSONObject) r).getString("RES_ID"), ((JSONObject) r).getString("AUTH_VALUE")));
		auth.values().removeIf(v -> v == null);
		return auth;
	}

	/**
	 * Adds USER1 to the role in one org and department, each passed as a single id.
	 */
	private void addUser(String role, String org, String dept) throws Exception {
		ok(post("/manager/coreroleauth/addUser").param("ROLEID", role).param("ORGID", org).param("USERIDS", USER1).param("DEPTIDS", dept), null);
	}

	@Test
	void rolesOfTheOrgAndOfOtherOrgs() throws Exception {
		String role = addRole("TEST_R1");
		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM CORE_ROLE WHERE RWID=?", role);
		assertEquals(ORG, row.get("ORGID"));
		assertEquals(1, row.get("SYS_STATUS"));
		// modifyRole with only RWID and OBJNAME renames the role and leaves its other columns
		// alone.
		ok(post("/manager/coreroleauth/modifyRole"), Map.of("RWID", role, "OBJNAME", "改名"));
		assertEquals("改名", jdbc.queryForObject("SELECT OBJNAME FROM CORE_ROLE WHERE RWID=?", String.class, role));
		assertTrue(has(ok(get("/manager/coreroleauth/queryRole"), null), role));
		JSONArray orgRoles = (JSONArray) ok(get("/manager/coreroleauth/queryorgRole"), null);
		// queryorgRole joins in the org name, and the row for this role must carry ORG's name from
		// the first-run initialisation.
		assertTrue(orgRoles.stream().anyMatch(r -> role.equals(((JSONObject) r).getString("RWID")) && "默认单位".equals(((JSONObject) r).getString("ORGNAME"))));

		// Before any link, the role counts as unused for OTHER_ORG and is missing from that org's
		// role list.
		assertTrue(has(ok(get("/manager/coreroleauth/queryUnuseRole").param("ORGID", OTHER_ORG), null), role));
		assertFalse(has(ok(get("/manager/coreroleauth/queryRole").param("ORGID", OTHER_ORG), null), role));
		// modifyRoleMx links a role to an org in CORE_ROLE_MX. Linking OTHER_ORG twice and then
		// the owning ORG still leaves one row, so repeats add nothing; the next checks show the
		// row that remains is the OTHER_ORG link.
		ok(post("/manager/coreroleauth/modifyRoleMx"), Map.of("RWID", role, "ORGID", OTHER_ORG));
		ok(post("/manager/coreroleauth/modifyRoleMx"), Map.of("RWID", role, "ORGID", OTHER_ORG));
		ok(post("/manager/coreroleauth/modifyRoleMx"), Map.of("RWID", role, "ORGID", ORG));
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(1) FROM CORE_ROLE_MX WHERE ROLEID=?", Integer.class, role));
		assertTrue(has(ok(get("/manager/coreroleauth/queryRole").param("ORGID", OTHER_ORG), null), role));
		assertFalse(has(ok(get("/manager/coreroleauth/queryUnuseRole").param("ORGID", OTHER_ORG), null), role));
		// With isall=true, queryRole for OTHER_ORG also returns the admin role, which this test
		// never linked there.
		assertTrue(has(ok(get("/manager/coreroleauth/queryRole").param("ORGID", OTHER_ORG).param("isall", "true"), null), ADMIN_ROLE));

		// delRole with an ORGID only unlinks the role from that org and keeps its CORE_ROLE row;
		// without ORGID the role itself is deleted.
		ok(delete("/manager/coreroleauth/delRole"), Map.of("RWID", role, "ORGID", OTHER_ORG));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM CORE_ROLE_MX WHERE ROLEID=?", Integer.class, role));
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(1) FROM CORE_ROLE WHERE RWID=?", Integer.class, role));
		ok(delete("/manager/coreroleauth/delRole"), Map.of("RWID", role));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM CORE_ROLE WHERE RWID=?", Integer.class, role));
	}

	@Test
	void roleMembersWithOrgAndDeptLookups() throws Exception {
		// The org and department lookups must include the fixed ORG and DEPT.
		assertTrue(has(ok(get("/manager/coreroleauth/queryOrgddata"), null), ORG));
		assertTrue(has(ok(get("/manager/coreroleauth/queryDept").param("orgid", ORG), null), DEPT));
		String role = addRole("TEST_R2");
		addUser(role, ORG, DEPT);
		// queryUser answers a page with total and obj, so call is used instead of ok, which would
		// return obj alone.
		JSONObject members = call(post("/manager/coreroleauth/queryUser").param("roleid", role));
		assertEquals(1, members.getIntValue("total"));
		JSONObject member = members.getJSONArray("obj").getJSONObject(0);
		assertEquals(USER1, member.getString("RWID"));
		// The member row carries the department name joined in from DEPT.
		assertEquals("综合部", member.getString("DEPTNAME"));
		// A search by org and keyvalue must find USER1 through a field matching "user1".
		assertTrue(has(call(post("/manager/coreroleauth/queryUser").param("orgid", ORG).param("keyvalue", "user1")).get("obj"), USER1));
		// delUser takes a list of rows; a row naming only USERDEPTID removes that one membership.
		ok(delete("/manager/coreroleauth/delUser"), List.of(Map.of("USERDEPTID", member.getString("USERDEPTID"))));
		assertEquals(0, call(post("/manager/coreroleauth/queryUser").param("roleid", role)).getIntValue("total"));
		ok(delete("/manager/coreroleauth/delRole"), Map.of("RWID", role));
	}

	@Test
	void grantAndRevokeRightsOfARole() throws Exception {
		String role = addRole("TEST_R3");
		// addAuth without AUTH_VALUE grants with the value "1", as the next assertion shows.
		ok(post("/manager/coreroleauth/addAuth"), List.of(Map.of("ROLE_DEP_ID", role, "RES_ID", MENU_RES), Map.of("ROLE_DEP_ID", role, "RES_ID", TABLES_RES)));
		assertEquals(Map.of(MENU_RES, "1", TABLES_RES, "1"), granted(role));
		// queryAuth has one row per CORE_RES resource whether granted or not, which is why granted
		// drops the null values.
		int all = jdbc.queryForObject("SELECT COUNT(1) FROM CORE_RES", Integer.class);
		assertEquals(all, ((JSONArray) ok(get("/manager/coreroleauth/queryAuth").param("ROLE_DEP_ID", role), null)).size());
		// A second addAuth for the same role replaces its rights instead of adding to them: only
		// FUNCTION_RES with value "2" is left.
		ok(post("/manager/coreroleauth/addAuth"), List.of(Map.of("ROLE_DEP_ID", role, "RES_ID", FUNCTION_RES, "AUTH_VALUE", "2")));
		assertEquals(Map.of(FUNCTION_RES, "2"), granted(role));
		// removeauth clears every right of the role given by ROLEID and leaves other roles, such
		// as the admin role, untouched.
		ok(post("/manager/coreroleauth/removeauth"), Map.of("ROLEID", role));
		assertEquals(Map.of(), granted(role));
		assertTrue(granted(ADMIN_ROLE).containsKey(MENU_RES));
		ok(delete("/manager/coreroleauth/delRole"), Map.of("RWID", role));
	}

	@Test
	void roleAndMemberRulesAndErrors() throws Exception {
		String role = addRole("TEST_R4");
		// Both errors come back in msg with state not OK, so call is used here rather than ok.
		assertEquals("未指定要删除的角色", call(delete("/manager/coreroleauth/delRole"), Map.of("ORGID", ORG)).getString("msg"));
		assertEquals("角色不存在", call(delete("/manager/coreroleauth/delRole"), Map.of("RWID", "NO_SUCH_ROLE")).getString("msg"));

		// Adding the user again in the same role and org with another department replaces the
		// link: one CORE_USERDEPT row remains, holding the newer department.
		addUser(role, ORG, DEPT);
		addUser(role, ORG, "TESTDEPT");
		assertEquals(List.of("TESTDEPT"), jdbc.queryForList("SELECT DEPTID FROM CORE_USERDEPT WHERE ROLEID=?", String.class, role));
		// Once the role is linked to OTHER_ORG and has a member there, unlinking it from that org
		// is refused.
		ok(post("/manager/coreroleauth/modifyRoleMx"), Map.of("RWID", role, "ORGID", OTHER_ORG));
		addUser(role, OTHER_ORG, DEPT);
		assertEquals("角色【TEST_R4角色】下存在用户，不能移除", call(delete("/manager/coreroleauth/delRole"), Map.of("RWID", role, "ORGID", OTHER_ORG)).getString("msg"));
		// delUser with USERID, ROLEID and ORGID removes only the OTHER_ORG membership; the ORG
		// membership still blocks deleting the role.
		ok(delete("/manager/coreroleauth/delUser"), List.of(Map.of("USERID", USER1, "ROLEID", role, "ORGID", OTHER_ORG)));
		assertEquals("角色【TEST_R4角色】下存在用户，不能删除", call(delete("/manager/coreroleauth/delRole"), Map.of("RWID", role)).getString("msg"));
		// Without ORGID, delUser removes the remaining membership, so the role can now be deleted.
		ok(delete("/manager/coreroleauth/delUser"), List.of(Map.of("USERID", USER1, "ROLEID", role)));

		// Deleting a role that still holds a right and an OTHER_ORG link also removes its
		// CORE_RIGHT_RES and CORE_ROLE_MX rows.
		ok(post("/manager/coreroleauth/addAuth"), List.of(Map.of("ROLE_DEP_ID", role, "RES_ID", MENU_RES)));
		ok(delete("/manager/coreroleauth/delRole"), Map.of("RWID", role));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM CORE_RIGHT_RES WHERE ROLE_DEP_ID=?", Integer.class, role));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM CORE_ROLE_MX WHERE ROLEID=?", Integer.class, role));
	}
}
