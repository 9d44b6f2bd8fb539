/*
 * Holds each organization's report for a base date and moves it through the workflow. Every step
 * method finds the report by organization and date, asks CoreRptWorkFlow.move to check and change
 * its status, then saves it. The class also lists subordinate organizations' reports and counts
 * reports per status, always including all five statuses.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.entity.CoreRptReport;
import com.quavora.manager.mapper.CoreRptReportMapper;
import com.quavora.manager.service.CoreRptReportService;
import com.quavora.manager.service.impl.CoreRptWorkFlow.Step;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 机构报表（CORE_RPT_REPORT）的报送与主管审核，步骤见 CoreRptWorkFlow。
 * 各步骤的参数：ORGID（机构，默认当前用户的机构）、JIZR（基准日）、YIJ（意见）
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreRptReportServiceImpl extends BaseServiceImpl<CoreRptReport> implements CoreRptReportService {
	@Autowired
	private CoreRptReportMapper coreRptReportMapper;
	@Autowired
	private CoreRptWorkFlow coreRptWorkFlow;

	@Override
	public CoreRptReport addEntity(CoreRptReport entity) throws Exception {
		if (StringUtils.isBlank(entity.getRWID())) {
			entity.setRWID(UtilServiceImpl.getUUID());
		}
		entity.setSYS_CREATOR(Context.getInstance().securityService.getCurrentUser().getId());
		entity.setSYS_CREATETIME(new Date());
		coreRptReportMapper.insertSelective(entity);
		// Returns the passed object rather than a reread row, so the caller keeps working on the
		// same instance.
		return entity;
	}

	@Override
	public int modify(CoreRptReport entity) throws Exception {
		entity.setSYS_MODIFYBY(Context.getInstance().securityService.getCurrentUser().getId());
		entity.setSYS_MODIFYTIME(new Date());
		// Selective update, so only the non-null fields change, such as SHENHZT after a step.
		return coreRptReportMapper.updateByPrimaryKeySelective(entity);
	}

	/**
	 * 机构 orgId 在基准日 jiZr 的报表
	 */
	@Override
	public CoreRptReport getReport(String orgId, String jiZr) throws Exception {
		// A blank organization or date returns null. step then reports that there is no report.
		if (StringUtils.isAnyBlank(orgId, jiZr)) {
			return null;
		}
		Map<String, Object> params = new HashMap<>(2);
		params.put("ORGID", orgId);
		params.put("JIZR", jiZr);
		List<CoreRptReport> list = coreRptReportMapper.selectList(params);
		// Returns the first row when several match, or null when none do.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public CoreRptReport orgSubmitReport(Map<String, Object> map) throws Exception {
		return step(map, Step.ORGSUBMIT);
	}

	@Override
	public CoreRptReport zgAuditReport(Map<String, Object> map) throws Exception {
		return step(map, Step.AUDIT);
	}

	@Override
	public CoreRptReport zgAuditBack(Map<String, Object> map) throws Exception {
		return step(map, Step.BACK);
	}

	@Override
	public CoreRptReport zgSubmitReport(Map<String, Object> map) throws Exception {
		return step(map, Step.ZGSUBMIT);
	}

	private CoreRptReport step(Map<String, Object> map, Step step) throws Exception {
		// A blank ORGID means the current user's organization. For example, a supervisor auditing
		// another organization must pass that organization's ORGID.
		String orgId = StringUtils.defaultIfBlank((String) map.get("ORGID"), Context.getInstance().securityService.getCurrentUser().getCurrentOrgId());
		CoreRptReport report = getReport(orgId, (String) map.get("JIZR"));
		if (report == null) {
			throw new Exception("无报表信息");
		}
		// move changes SHENHZT only in memory, and modify then saves it. If move throws, nothing
		// is updated and the transaction rolls back.
		coreRptWorkFlow.move(report, step, (String) map.get("YIJ"));
		modify(report);
		return report;
	}

	/**
	 * 主管机构 PID 的下级机构的报表，可按 JIZR、SHENHZT 过滤
	 */
	@Override
	public List<CoreRptReport> findAllOrgsReportByPid(Map<String, Object> map) throws Exception {
		return coreRptReportMapper.selectAllOrgsByPid(map);
	}

	/**
	 * 按 ORGID、JIZR、PID（主管机构：其下级机构的报表）选出的报表，各审核状态的张数
	 */
	@Override
	public Map<String, Integer> queryOrgReportAuditStatus(Map<String, Object> map) throws Exception {
		Map<String, Integer> counts = new LinkedHashMap<>();
		// Pre-fills keys "0" to "4" with 0, so statuses with no reports still appear, in that
		// order.
		for (int i = 0; i < CoreRptWorkFlow.STATUS_NAMES.length; i++) {
			counts.put(String.valueOf(i), 0);
		}
		for (Map<String, Object> row : coreRptReportMapper.selectOrgReportAuditStatus(map)) {
			// Query results overwrite the zero defaults. A status outside "0" to "4" would add an
			// extra key at the end.
			counts.put((String) row.get("SHENHZT"), ((Number) row.get("NUM")).intValue());
		}
		return counts;
	}
}
