/*
 * Declares report-data operations that each take either a report detail id or a parameter map,
 * return nothing, and may throw Exception.
 */
package com.quavora.manager.service;

import java.util.Map;

public interface CoreFwReportService {

	void removeFmDataByReportMxId(String reportMxId) throws Exception;

	void addFmData(Map<String, Object> params) throws Exception;

	void initOrgReportData(Map<String, Object> params) throws Exception;

	void initOrgFmData(Map<String, Object> params) throws Exception;

	void initZgReprotData(Map<String, Object> params) throws Exception;


}
