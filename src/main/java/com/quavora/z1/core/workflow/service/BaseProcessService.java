/*
 * Base for workflow services: gives each subclass the engine's runtime and history services, which
 * WorkFlowConfig exposes as beans, by field injection.
 */
package com.quavora.z1.core.workflow.service;

import org.activiti.engine.HistoryService;
import org.activiti.engine.RuntimeService;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 流程服务的基类：流程引擎的服务
 */
public abstract class BaseProcessService {
	@Autowired
	protected RuntimeService runtimeService;
	@Autowired
	protected HistoryService historyService;

	public HistoryService getHistoryService() {
		return historyService;
	}
}
