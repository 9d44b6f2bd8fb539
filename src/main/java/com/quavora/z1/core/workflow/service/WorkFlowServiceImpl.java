/*
 * Workflow service that passes the pending-task query straight to the mapper, and ends a data
 * record's process instance through the engine's runtime service.
 */
package com.quavora.z1.core.workflow.service;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.quavora.z1.core.workflow.mapper.WorkFlowMapper;

/**
 * 流程服务
 */
@Service
public class WorkFlowServiceImpl extends BaseProcessService {
	@Autowired
	WorkFlowMapper workFlowMapper;

	/**
	 * 用户（USERID）在单位（ORGID）中的待办任务，可按功能（FUNCTION_ID）过滤
	 */
	public List<Map<String, Object>> findRunTaskByOrg(Map<String, Object> params) {
		return workFlowMapper.selectRunTaskByOrg(params);
	}

	/**
	 * 删除数据的流程：id 为流程实例id，仍在运行时删除，reason 记为删除原因
	 */
	public void deleteTaskByMap(Map<String, Object> map, String reason) {
		// The map must hold the instance id under "id" as a String; any other type fails the cast.
		String id = (String) map.get("id");
		// The count check makes the call a no-op for an instance that has already ended or does
		// not exist, so deleteProcessInstance only ever receives a running instance.
		if (runtimeService.createProcessInstanceQuery().processInstanceId(id).count() > 0) {
			runtimeService.deleteProcessInstance(id, reason);
		}
	}
}
