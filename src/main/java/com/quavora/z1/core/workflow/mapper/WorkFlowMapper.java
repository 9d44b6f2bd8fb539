/*
 * Declares the workflow-table queries behind the message centre. Five methods take a user id and
 * return counts per function; four take a parameter map and return rows.
 */
package com.quavora.z1.core.workflow.mapper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 消息中心对流程引擎表的查询；办理人为 WorkFlowUtil.getUserAssign()。
 * 计数按功能（CORE_WORKFLOW_FUNCTIONS）分组为 FUNCTION_ID、CNT
 */
@Repository
public interface WorkFlowMapper {
	/** 待办任务数 */
	List<Map<String, Object>> selectDaib(String userId);

	/** 已办理、流程仍在运行的任务数 */
	List<Map<String, Object>> selectProcessIng(String userId);

	/** 已办理、流程已结束的任务数 */
	List<Map<String, Object>> selectProcessEd(String userId);

	/** 用户发起的流程数 */
	List<Map<String, Object>> selectSelf(String userId);

	/** 用户办理过任务的流程数 */
	List<Map<String, Object>> selectParticipated(String userId);

	/**
	 * Called by WorkFlowServiceImpl.findRunTaskByOrg with that method's USERID, ORGID and optional
	 * FUNCTION_ID keys.
	 */
	List<Map<String, Object>> selectRunTaskByOrg(Map<String, Object> params);

	List<Map<String, Object>> selectProcessIngList(Map<String, Object> params);

	List<Map<String, Object>> selectProcessEdList(Map<String, Object> params);

	/** 抄送：流程实例上类型为 copyto（未读）或 copyread（已读）的用户关联 */
	List<Map<String, Object>> selectCopytoList(Map<String, Object> params);
}
