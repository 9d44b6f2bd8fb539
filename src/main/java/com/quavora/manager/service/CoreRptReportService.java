/*
 * Service for reports per organisation. The org submit, audit, audit-back and zg submit steps each
 * take a parameter map and return the resulting CoreRptReport. Further calls list the reports of
 * all orgs under a parent id and return audit status figures as a name-to-integer map.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreRptReport;
import com.quavora.z1.core.base.BaseService;

import java.util.List;
import java.util.Map;

public interface CoreRptReportService extends BaseService<CoreRptReport> {

	/**
	 * Finds the report of one organisation id for one base date.
	 */
	CoreRptReport getReport(String orgId, String jiZr) throws Exception;

	CoreRptReport orgSubmitReport(Map<String, Object> map) throws Exception;

	CoreRptReport zgAuditReport(Map<String, Object> map) throws Exception;

	CoreRptReport zgAuditBack(Map<String, Object> map) throws Exception;

	CoreRptReport zgSubmitReport(Map<String, Object> map) throws Exception;

	List<CoreRptReport> findAllOrgsReportByPid(Map<String, Object> map) throws Exception;

	Map<String, Integer> queryOrgReportAuditStatus(Map<String, Object> map) throws Exception;
}
