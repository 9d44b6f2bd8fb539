/*
 * Runs the message-centre endpoints under /manager/coremessage against a live workflow engine. The
 * test deploys a test process and links two model keys to functions in CORE_WORKFLOW_FUNCTIONS. It
 * then starts and advances four instances and checks the pending, in-progress, finished and copied
 * views. Counts are read before anything starts and asserted as deltas, and count only sums rows
 * of FUNCTION. list keeps only rows whose processId belongs to this test's instances and sorts
 * them by ywid. Rows left by other runs therefore do not change any assertion.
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

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;
import com.quavora.z1.core.workflow.listerner.WfContext;

class CoreMessageControllerTest extends ManagerTestBase {
	/** 管理员有权限的功能（CORE_RES 中 RELE_RES_ID 为它的资源） */
	static final String FUNCTION = "14222E8EA8C53DDD06B824864F78FFCC";
	/**
	 * Opaque identifiers passed as the process variables a1 and a2. ADMIN is always a1 and is also
	 * the assignee the test expects on its pending task.
	 */
	static final String ADMIN = "9C876276D8884BFF94DF343E2A4EED7D_D44F99D7F7B94BDB94BEF5662902DF75_E555C6219EAD42A69C7DD216528B3F28_D882BEC00A7E49B6A7B2C1DCB8A70E7C";
	static final String USER1 = "9C876276D8884BFF94DF343E2A4EED7D_D44F99D7F7B94BDB94BEF5662902DF75_E555C6219EAD42A69C7DD216528B3F28_A23D84FF45FC475986069DFE62D38786";

	@Autowired
	RepositoryService repositoryService;
	@Autowired
	RuntimeService runtimeService;
	@Autowired
	ProcessEngine engine;

	/**
	 * Wraps rwid in a WfContext stored as variable cxt and returns the new instance id. Map.of
	 * rejects nulls, so a2 must not be null. The test later expects rwid back as ywid and inside
	 * the item's data JSON.
	 */
	private String start(String key, String rwid, String a2) {
		WfContext<String, Object> cxt = new WfContext<>();
		cxt.put("rwid", rwid);
		return runtimeService.startProcessInstanceByKey(key, Map.of("cxt", cxt, "a1", ADMIN, "a2", a2)).getId();
	}

	/**
	 * Assumes the instance has exactly one active task. With none, singleResult returns null and
	 * getId fails. With several, singleResult itself fails.
	 */
	private void complete(String pid) {
		TaskService taskService = engine.getTaskService();
		taskService.complete(taskService.createTaskQuery().processInstanceId(pid).singleResult().getId());
	}

	/**
	 * Rows of other functions are dropped, and CNT is summed over the rest. For example, two
	 * FUNCTION rows with CNT 1 and 2 give 3.
	 */
	private long count(String path) throws Exception {
		JSONArray rows = (JSONArray) ok(get("/manager/coremessage/" + path), null);
		return rows.stream().map(r -> (JSONObject) r).filter(r -> FUNCTION.equals(r.getString("FUNCTION_ID")))
				.mapToLong(r -> r.getLongValue("CNT")).sum();
	}

	/**
	 * The map is copied into a HashMap because Map.of is immutable and isRead may still be added.
	 * Sorting by ywid makes list equality independent of server order.
	 */
	private List<JSONObject> list(Set<String> mine, String wfstate, String isRead) throws Exception {
		Map<String, Object> body = new HashMap<>(Map.of("wfstate", wfstate));
		if (isRead != null) {
			body.put("isRead", isRead);
		}
		JSONArray rows = (JSONArray) ok(post("/manager/coremessage/querylist"), body);
		return rows.stream().map(r -> (JSONObject) r).filter(r -> mine.contains(r.getString("processId")))
				.sorted((a, b) -> a.getString("ywid").compareTo(b.getString("ywid"))).collect(Collectors.toList());
	}

	private static List<String> ywids(List<JSONObject> rows) {
		return rows.stream().map(r -> r.getString("ywid")).collect(Collectors.toList());
	}

	@Test
	void messageCentreListsPendingInProgressFinishedAndCopiedItems() throws Exception {
		repositoryService.createDeployment().addClasspathResource("workflow/message.bpmn20.xml").deploy();
		// INSERT IGNORE lets reruns pass when the rows already exist. TESTNORIGHT is a function
		// with no right, used to check that it is filtered out.
		jdbc.update("INSERT IGNORE INTO CORE_WORKFLOW_FUNCTIONS (RWID, FUNCTION_ID, MODEL_KEY) VALUES (?, ?, ?), (?, ?, ?)",
				"TESTWF1", FUNCTION, "testMessage", "TESTWF2", "TESTNORIGHT", "testNoRight");
		long pending = count("query"), processing = count("queryproceing"), finished = count("queryfinish");
		String p1 = start("testMessage", "B1", ADMIN);
		String p2 = start("testMessage", "B2", USER1);
		// After one completion p2 waits on a task for a2=USER1, so the test expects it under
		// in-progress, not pending.
		complete(p2);
		String p3 = start("testMessage", "B3", ADMIN);
		// p3 is completed twice. The test expects two finished entries for B3, one per completed
		// task.
		complete(p3);
		complete(p3);
		String p4 = start("testNoRight", "B4", ADMIN);
		complete(p4);
		// p1 gets a copyto link and p2 a copyread link. The test expects these to read as unread
		// and read copies respectively.
		runtimeService.addUserIdentityLink(p1, ADMIN, "copyto");
		runtimeService.addUserIdentityLink(p2, ADMIN, "copyread");
		Set<String> mine = Set.of(p1, p2, p3, p4);

		// Expected deltas: p1 pending, p2 in progress, two finished entries for p3. p4 belongs to
		// TESTNORIGHT, which count never sums.
		assertEquals(pending + 1, count("query"));
		assertEquals(processing + 1, count("queryproceing"));
		assertEquals(finished + 2, count("queryfinish"));
		// Checks that the server itself omits the TESTNORIGHT rows, since count's FUNCTION filter
		// alone would hide them.
		for (String path : List.of("query", "queryproceing")) {
			JSONArray counts = (JSONArray) ok(get("/manager/coremessage/" + path), null);
			assertEquals(0, counts.stream().filter(r -> "TESTNORIGHT".equals(((JSONObject) r).getString("FUNCTION_ID"))).count(), path);
		}

		List<JSONObject> daib = list(mine, "daicl", null);
		assertEquals(List.of("B1"), ywids(daib));
		JSONObject item = daib.get(0);
		assertEquals("审核", item.getString("taskName"));
		assertEquals("消息中心测试流程", item.getString("workFlowName"));
		assertEquals(ADMIN, item.getString("assignee"));
		assertEquals("系统管理员", item.getString("assigneeName"));
		assertEquals("/manager/index", item.getString("link"));
		assertEquals("B1", JSONObject.parseObject(item.getString("data")).getString("rwid"));

		assertEquals(List.of("B2"), ywids(list(mine, "chulz", null)));
		assertEquals(List.of("B3", "B3"), ywids(list(mine, "yicl", null)));
		assertEquals(List.of("B1", "B2"), ywids(list(mine, "copyto", null)));
		// isRead "0" selects unread copies, "1" read ones, and "2" both.
		List<JSONObject> unread = list(mine, "copyto", "0");
		assertEquals(List.of("B1"), ywids(unread));
		assertEquals(0, unread.get(0).getIntValue("isRead"));
		assertEquals(List.of("B2"), ywids(list(mine, "copyto", "1")));
		assertEquals(List.of("B1", "B2"), ywids(list(mine, "copyto", "2")));

		// call is used instead of ok because this request is expected to fail and only its msg is
		// checked.
		assertEquals("wfstate 参数不允许为空", call(post("/manager/coremessage/querylist"), Map.of()).getString("msg"));
	}
}
