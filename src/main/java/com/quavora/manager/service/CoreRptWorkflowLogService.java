/*
 * Service for report workflow log entries, with a lookup of the entries that belong to one parent
 * id.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreRptWorkflowLog;
import com.quavora.z1.core.base.BaseService;

import java.util.List;

public interface CoreRptWorkflowLogService extends BaseService<CoreRptWorkflowLog> {

	List<CoreRptWorkflowLog> findByPid(String id) throws Exception;
}
