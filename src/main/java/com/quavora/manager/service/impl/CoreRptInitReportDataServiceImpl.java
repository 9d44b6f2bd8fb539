/*
 * Extracts the data for one organization's report on one base date. The base date must be
 * published. A report that does not exist yet is inserted with status "0" and gets a workflow
 * instance. The INIT step is then recorded, the extraction time is stamped and the report is
 * saved, all in one transaction.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.entity.CoreRptJzr;
import com.quavora.manager.entity.CoreRptReport;
import com.quavora.manager.service.CoreRptInitReportDataService;
import com.quavora.manager.service.CoreRptJzrService;
import com.quavora.manager.service.CoreRptReportService;
import com.quavora.manager.service.impl.CoreRptWorkFlow.Step;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 默认提数方案：为机构 ORGID（默认当前用户的机构）提取基准日 JIZR 的报表。
 * 基准日须已发布；报表还没有时建立它并开始其流程；已提交的报表不能再提数
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreRptInitReportDataServiceImpl implements CoreRptInitReportDataService {
	@Autowired
	private CoreRptJzrService coreRptJzrService;
	@Autowired
	private CoreRptReportService coreRptReportService;
	@Autowired
	private CoreRptWorkFlow coreRptWorkFlow;

	@Override
	public RetVo initReportData(Map<String, Object> params) throws Exception {
		// A blank ORGID falls back to the current user's organization.
		String orgId = StringUtils.defaultIfBlank((String) params.get("ORGID"), Context.getInstance().securityService.getCurrentUser().getCurrentOrgId());
		String jiZr = (String) params.get("JIZR");
		CoreRptJzr config = coreRptJzrService.findRptConfigByJiZr(jiZr);
		// The check rejects a missing config, a FABZT of 0 and a FABZT of null. Comparing from
		// Integer.valueOf(1) avoids unboxing a null.
		if (config == null || !Integer.valueOf(1).equals(config.getFABZT())) {
			throw new Exception("基准日[" + jiZr + "]未发布");
		}
		CoreRptReport report = coreRptReportService.getReport(orgId, jiZr);
		if (report == null) {
			report = new CoreRptReport();
			report.setORGID(orgId);
			report.setJIZR(jiZr);
			// Status "0" is one of the states INIT accepts, so a new report can go straight into
			// the step below.
			report.setSHENHZT("0");
			// The insert has to come first: addEntity assigns RWID, and start stores that id as
			// the instance's REPORTID.
			coreRptReportService.addEntity(report);
			// SYS_PID is set only in memory here. The modify call below writes it to the database.
			report.setSYS_PID(coreRptWorkFlow.start(report));
		}
		// INIT is allowed from "0" or "3" and keeps the status. Any other status throws, so a
		// submitted report cannot be re-extracted.
		coreRptWorkFlow.move(report, Step.INIT, null);
		report.setTISSJ(new Date());
		// Saves SYS_PID, TISSJ and the modifier in one update.
		coreRptReportService.modify(report);
		return RetVo.getNewInstance(RetVo.retstate.OK, "提数成功", report);
	}
}
