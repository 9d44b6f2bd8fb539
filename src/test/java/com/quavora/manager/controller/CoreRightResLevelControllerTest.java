/*
 * Covers right-resource levels under /manager/corerightreslevel and how a level set for the
 * current role narrows /manager/coreroleauth. Posting to add replaces the whole level set of each
 * ORGID and ROLEID pair named in the list. levels reads one role's RES_IDs back sorted, so results
 * compare as lists. visible collects the RES_IDs that queryAuth returns for a role, optionally
 * keeping only one AUTH_VALUE.
 */
package com.quavora.manager.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;

class CoreRightResLevelControllerTest extends ManagerTestBase {
	static final String ORG = "9C876276D8884BFF94DF343E2A4EED7D";
	static final String ADMIN_ROLE = "E555C6219EAD42A69C7DD216528B3F28";
	static final String FUNCTION_MENU = "D20043D6B98D4AFCB0053019072A1B13";
	/**
	 * The four resources the test expects queryAuth to show once the admin role's level is
	 * FUNCTION_MENU.
	 */
	static final Set<String> FUNCTION_TREE = Set.of(FUNCTION_MENU, "FA55B76E0CF0433696826638A1B1269F",
			"593873DCBA384C79956A2727FE75E006", "AEFA820A6A134673BDFD02801EEB9F4C");
	static final String MENU_RES = "8B3E065550624EE798258B73D13A7C5F";

	/**
	 * A null res leaves RES_ID out, and the test uses that row to clear a role's levels.
	 */
	private static Map<String, String> level(String role, String res) {
		Map<String, String> row = new HashMap<>(Map.of("ORGID", ORG, "ROLEID", role));
		if (res != null) {
			row.put("RES_ID", res);
		}
		return row;
	}

	private List<String> levels(String role) throws Exception {
		JSONArray rows = (JSONArray) ok(post("/manager/corerightreslevel/query").param("ORGID", ORG).param("ROLEID", role), null);
		return rows.stream().map(r -> ((JSONObject) r).getString("RES_ID")).sorted().collect(Collectors.toList());
	}

	private Set<String> visible(String role, String authValue) throws Exception {
		JSONArray rows = (JSONArray) ok(get("/manager/coreroleauth/queryAuth").param("ROLE_DEP_ID", role), null);
		return rows.stream().map(r -> (JSONObject) r).filter(r -> authValue == null || authValue.equals(r.getString("AUTH_VALUE")))
				.map(r -> r.getString("RES_ID")).collect(Collectors.toSet());
	}

	@Test
	void levelsAreReplacedPerOrgAndRole() throws Exception {
		// The duplicate B is stored once, so TEST_LV1 reads back as A and B.
		ok(post("/manager/corerightreslevel/add"), List.of(level("TEST_LV1", "B"), level("TEST_LV1", "A"), level("TEST_LV1", "B"), level("TEST_LV2", "C")));
		assertEquals(List.of("A", "B"), levels("TEST_LV1"));
		assertEquals(1, call(post("/manager/corerightreslevel/query").param("ROLEID", "TEST_LV1").param("page", "1").param("limit", "1")).getJSONArray("obj").size());
		// Replacing TEST_LV1 leaves TEST_LV2 untouched, since replacement is per org and role.
		ok(post("/manager/corerightreslevel/add"), List.of(level("TEST_LV1", "D")));
		assertEquals(List.of("D"), levels("TEST_LV1"));
		assertEquals(List.of("C"), levels("TEST_LV2"));
		ok(post("/manager/corerightreslevel/add"), List.of(level("TEST_LV1", null), level("TEST_LV2", null)));
		assertEquals(List.of(), levels("TEST_LV1"));
		assertEquals(List.of(), levels("TEST_LV2"));
	}

	@Test
	void levelOfTheCurrentRoleLimitsQueryAndGrant() throws Exception {
		String role = "TESTLEVELROLE000000000000000000A";
		ok(post("/manager/coreroleauth/addAuth"), List.of(Map.of("ROLE_DEP_ID", role, "RES_ID", MENU_RES)));
		try {
			// Sets levels on the admin role the requests run under. The id containing a quote is
			// expected to be stored without failing.
			ok(post("/manager/corerightreslevel/add"), List.of(level(ADMIN_ROLE, FUNCTION_MENU), level(ADMIN_ROLE, "it's")));
			assertEquals(FUNCTION_TREE, visible(role, null));
			// Only FUNCTION_MENU carries AUTH_VALUE 1 while the level applies, although MENU_RES
			// was granted earlier.
			ok(post("/manager/coreroleauth/addAuth"), List.of(Map.of("ROLE_DEP_ID", role, "RES_ID", FUNCTION_MENU)));
			assertEquals(Set.of(FUNCTION_MENU), visible(role, "1"));
		} finally {
			// Clears the admin role's levels even on failure, since a leftover level would narrow
			// every later rights query.
			ok(post("/manager/corerightreslevel/add"), List.of(level(ADMIN_ROLE, null)));
		}
		assertEquals(Set.of(MENU_RES, FUNCTION_MENU), visible(role, "1"));
		ok(post("/manager/coreroleauth/removeauth"), Map.of("ROLEID", role));
	}
}
