package com.quavora.manager.service;

import java.util.List;
import java.util.Map;

/**
 * Finds the assignees for a report from the keys listed below.
 */
public interface CoreRptAssigneeStrategyService {
    // {"orgCode", bizdesc.orgCode, "bbCode", bizdesc.bbCode, "bbid", bizdesc.bbid, "jiZr", bizdesc.jiZr, "bizinterface", bizdesc.bizInterface}
    List<String> findAssignees(Map<String, Object> map) throws Exception;
}
