/*
 * Service for report workflow instances. Besides BaseService it returns the findDaiB list and all
 * children of a given parent id.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreRptWorkflowInst;
import com.quavora.z1.core.base.BaseService;

import java.util.List;

public interface CoreRptWorkflowInstService extends BaseService<CoreRptWorkflowInst> {

	List<CoreRptWorkflowInst> findDaiB() throws Exception;

	List<CoreRptWorkflowInst> findAllChildren(String pid, boolean contains) throws Exception;
}
