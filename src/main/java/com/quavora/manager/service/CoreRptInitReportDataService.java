/*
 * Initialises report data from a parameter map and returns the outcome in a RetVo.
 */
package com.quavora.manager.service;

import com.quavora.z1.core.base.RetVo;

import java.util.Map;

public interface CoreRptInitReportDataService {
	// reportId,reportRowids
	RetVo initReportData(Map<String, Object> params) throws Exception;
}
