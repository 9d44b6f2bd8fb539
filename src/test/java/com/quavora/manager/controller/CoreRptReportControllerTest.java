/*
 * Drives the report workflow endpoints under /manager/coreauditreport/ through MockMvc against the
 * database. Each test first publishes a reporting date, then extracts a report for an org and
 * moves it through the org submit, send back, audit and supervisor submit steps, checking the
 * SHENHZT status code after each step. Three BD_ORG rows, one parent and two children, are
 * inserted before each test and deleted after it. The two tests use different dates so their
 * reports stay apart. The helpers publish, step and status wrap the HTTP calls, and status also
 * asserts that the step answered OK before it reads the status.
 */
package com.quavora.manager.controller;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;

class CoreRptReportControllerTest extends ManagerTestBase {
	static final String URL = "/manager/coreauditreport/";
	/**
	 * Class name sent as RptInitData_Class with every step; the extraction endpoint rejects a
	 * missing class and a class that is not an extraction implementation, as the second test
	 * checks.
	 */
	static final String INIT = "com.quavora.manager.service.impl.CoreRptInitReportDataServiceImpl";
	/**
	 * Each org id is 32 characters long and its first seven characters become OBJCODE, so ORG1
	 * gets RPTORG1 and PARENT gets RPTPARE.
	 */
	static final String PARENT = "RPTPARENT0000000000000000000000A";
	static final String ORG1 = "RPTORG10000000000000000000000000";
	static final String ORG2 = "RPTORG20000000000000000000000000";

	@BeforeEach
	void orgs() {
		for (String org : List.of(PARENT, ORG1, ORG2)) {
			// PARENT hangs under a fixed existing org id, while ORG1 and ORG2 hang under PARENT;
			// the PID-based status overview depends on that parent link.
			jdbc.update("INSERT INTO BD_ORG (RWID, OBJCODE, OBJNAME, SYS_PARENTID, SYS_STATUS) VALUES (?, ?, ?, ?, 1)", org, org.substring(0, 7), org,
					org.equals(PARENT) ? "9C876276D8884BFF94DF343E2A4EED7D" : PARENT);
		}
	}

	@AfterEach
	void removeOrgs() {
		// Only the three fixture orgs are deleted; the report data of each test is kept apart by
		// its own date.
		jdbc.update("DELETE FROM BD_ORG WHERE RWID IN (?, ?, ?)", PARENT, ORG1, ORG2);
	}

	private void publish(String date) throws Exception {
		// Creates a reporting-date record whose OBJCODE is RPT_ followed by the date, and takes
		// its RWID from the response so the publish call can target that record.
		String id = ((JSONObject) ok(put("/manager/rpt/jzr/add"), Map.of("OBJCODE", "RPT_" + date, "JIZR", date))).getString("RWID");
		// Every test publishes its date with this strategy class before it extracts any report.
		ok(get("/manager/rpt/jzr/publish").param("RWID", id).param("PUBLISHSTRATEGY_CLASS", "com.quavora.manager.service.impl.CoreRptJzrPublishStrategyServiceImpl"), null);
	}

	private JSONObject step(String step, String org, String date) throws Exception {
		// The step name serves both as the URL suffix and as the YIJ value, which is why the
		// process log later shows back in YIJ for the send-back row.
		return call(post(URL + step), Map.of("ORGID", org, "JIZR", date, "RptInitData_Class", INIT, "YIJ", step));
	}

	private String status(String step, String org, String date) throws Exception {
		JSONObject ret = step(step, org, date);
		// Passing the whole response as the failure message makes a failed step print the server's
		// reply.
		assertEquals("OK", ret.getString("state"), ret.toJSONString());
		return ret.getJSONObject("obj").getString("SHENHZT");
	}

	@Test
	void reportIsExtractedSubmittedAuditedSentBackAndSubmittedUpward() throws Exception {
		String date = "2032-03-31";
		publish(date);
		// Extraction creates the report in status 0 and stamps TISSJ.
		JSONObject report = step("initreportdata", ORG1, date).getJSONObject("obj");
		assertEquals("0", report.getString("SHENHZT"));
		assertNotNull(report.getDate("TISSJ"));
		JSONObject found = (JSONObject) ok(get(URL + "query").param("ORGID", ORG1).param("JIZR", date), null);
		assertEquals(report.getString("RWID"), found.getString("RWID"));

		// The sequence fixes the codes: 1 after org submit, 3 after send back, 3 kept when a
		// sent-back report is extracted again, 2 after audit, 4 after supervisor submit.
		assertEquals("1", status("orgsubmit", ORG1, date));
		assertEquals("3", status("back", ORG1, date));
		assertEquals("3", status("initreportdata", ORG1, date));
		assertEquals("1", status("orgsubmit", ORG1, date));
		assertEquals("2", status("audit", ORG1, date));
		assertEquals("4", status("zgsubmit", ORG1, date));

		JSONObject list = call(post(URL + "reportlist").param("ORGID", ORG1).param("JIZR", date));
		assertEquals(1, list.getIntValue("total"));
		assertEquals("4", list.getJSONArray("obj").getJSONObject(0).getString("SHENHZT"));
		// The process log is looked up by the report's SYS_PID and holds one row per step in call
		// order, seven here, each with the status reached at that step.
		JSONArray logs = (JSONArray) ok(post(URL + "query/processlog"), Map.of("SYS_PID", report.getString("SYS_PID")));
		assertEquals(List.of("提数", "机构提交", "退回", "提数", "机构提交", "审核", "主管提交"), column(logs, "CAOZ"));
		assertEquals(List.of("0", "1", "3", "3", "1", "2", "4"), column(logs, "SHENHZT"));
		assertEquals("back", logs.getJSONObject(2).getString("YIJ"));
		// The send-back row records the acting user, the id of the account the test requests run
		// as.
		assertEquals("D882BEC00A7E49B6A7B2C1DCB8A70E7C", logs.getJSONObject(2).getString("USERID"));
	}

	/**
	 * Collects one field from every row in row order; fastjson getString yields null for a missing
	 * key.
	 */
	private static List<String> column(JSONArray rows, String key) {
		return rows.stream().map(r -> ((JSONObject) r).getString(key)).collect(Collectors.toList());
	}

	@Test
	void supervisorStatusOverviewViewsAndExtractionClass() throws Exception {
		String date = "2032-09-30";
		publish(date);
		step("initreportdata", ORG1, date);
		step("initreportdata", ORG2, date);
		status("orgsubmit", ORG2, date);
		// The PID query counts the reports of the parent's children by status code, ORG1 still in
		// 0 and ORG2 in 1, and lists codes with no report as 0; the ORGID query counts that one
		// org only.
		assertEquals(Map.of("0", 1, "1", 1, "2", 0, "3", 0, "4", 0), ok(get(URL + "querystatus").param("PID", PARENT).param("JIZR", date), null));
		assertEquals(Map.of("0", 0, "1", 1, "2", 0, "3", 0, "4", 0), ok(get(URL + "querystatus").param("ORGID", ORG2).param("JIZR", date), null));

		mvc.perform(admin(get(URL + "orgreport"))).andExpect(content().string(containsString("机构报表")));
		mvc.perform(admin(get(URL + "zgreport"))).andExpect(content().string(containsString("主管机构报表")));
		mvc.perform(admin(get(URL + "noreport"))).andExpect(content().string(containsString("无报表数据")));
		// A date that was never published or extracted has no report, so query answers with a
		// message instead of obj.
		assertEquals("无报表信息", call(get(URL + "query").param("ORGID", ORG2).param("JIZR", "2032-12-31")).getString("msg"));

		// Without RptInitData_Class the step fails with its own message; a class that exists but
		// is not an extraction implementation is named in the error.
		assertEquals("报表提数实现类不能为空", call(post(URL + "initreportdata"), Map.of("JIZR", date)).getString("msg"));
		assertEquals("报表提数实现类无效：java.lang.String", call(post(URL + "initreportdata"), Map.of("JIZR", date, "RptInitData_Class", "java.lang.String")).getString("msg"));
	}
}
