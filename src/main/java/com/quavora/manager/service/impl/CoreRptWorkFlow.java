/*
 * Runs the report review workflow. Each Step lists the statuses it may start from and the status
 * it leaves behind. start creates the single instance for a new report. move validates the step,
 * updates the report's status in memory, advances the instance's step count and current node, and
 * writes one log row. Callers must persist the report themselves after move.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.entity.CoreRptReport;
import com.quavora.manager.entity.CoreRptWorkflowInst;
import com.quavora.manager.entity.CoreRptWorkflowLog;
import com.quavora.manager.service.CoreRptWorkflowInstService;
import com.quavora.manager.service.CoreRptWorkflowLogService;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 报表审核流程（CORE_RPT_WORKFLOW_INST、CORE_RPT_WORKFLOW_LOG）。
 * 审核状态：0 未提交，1 待审核（机构已提交），2 审核通过，3 已退回，4 已上报（主管已提交）
 */
@Component
public class CoreRptWorkFlow {
	/**
	 * Indexed by the numeric status, so "2" maps to entry 2.
	 */
	public static final String[] STATUS_NAMES = { "未提交", "待审核", "审核通过", "已退回", "已上报" };

	/** 步骤：名称、完成后的状态（null 为不变）、可以执行该步骤的状态 */
	public enum Step {
		/**
		 * The allowed transitions are: INIT from 0 or 3, keeping the status; ORGSUBMIT from 0 or 3
		 * to 1; AUDIT from 1 to 2; BACK from 1 or 2 to 3; ZGSUBMIT from 2 to 4. Status 4 accepts
		 * no step.
		 */
		INIT("提数", null, "0", "3"), ORGSUBMIT("机构提交", "1", "0", "3"), AUDIT("审核", "2", "1"), BACK("退回", "3", "1", "2"), ZGSUBMIT("主管提交", "4", "2");

		final String title;
		final String to;
		final List<String> from;

		Step(String title, String to, String... from) {
			this.title = title;
			this.to = to;
			// Fixed-size list used only for contains checks in move.
			this.from = Arrays.asList(from);
		}
	}

	@Autowired
	private CoreRptWorkflowInstService coreRptWorkflowInstService;
	@Autowired
	private CoreRptWorkflowLogService coreRptWorkflowLogService;

	/**
	 * 开始报表的流程，返回流程实例的id
	 */
	public String start(CoreRptReport report) throws Exception {
		CoreRptWorkflowInst inst = new CoreRptWorkflowInst();
		inst.setRWID(UtilServiceImpl.getUUID());
		inst.setREPORTID(report.getRWID());
		// The starting node is the report's current status, "0" for a report created by
		// extraction.
		inst.setJIED(report.getSHENHZT());
		// Step count starts at 0, so the first move records step 1.
		inst.setBUZ(0);
		inst.setSYS_CREATOR(Context.getInstance().securityService.getCurrentUser().getId());
		inst.setSYS_CREATETIME(new Date());
		coreRptWorkflowInstService.addEntity(inst);
		return inst.getRWID();
	}

	/**
	 * 报表走一步：当前状态不允许该步骤时拒绝；否则改变报表的状态（未保存）、推进流程实例并记下日志
	 */
	public void move(CoreRptReport report, Step step, String opinion) throws Exception {
		String status = report.getSHENHZT();
		// A null or unlisted status is rejected here.
		if (!step.from.contains(status)) {
			// Parses the status as an index into STATUS_NAMES. For example, status "4" with AUDIT
			// gives "报表状态为【已上报】，不能审核".
			throw new Exception("报表状态为【" + STATUS_NAMES[Integer.parseInt(status)] + "】，不能" + step.title);
		}
		// A null target means the step leaves the status as it is.
		if (step.to != null) {
			report.setSHENHZT(step.to);
		}
		Date now = new Date();
		// The report's SYS_PID must name an existing instance, because its fields are read and
		// incremented next.
		CoreRptWorkflowInst inst = coreRptWorkflowInstService.getEntity(report.getSYS_PID());
		inst.setJIED(report.getSHENHZT());
		// Adds 1 to the count. An instance at 2 becomes 3, and the log below records 3.
		inst.setBUZ(inst.getBUZ() + 1);
		inst.setSYS_MODIFYTIME(now);
		coreRptWorkflowInstService.modify(inst);

		CoreRptWorkflowLog log = new CoreRptWorkflowLog();
		log.setRWID(UtilServiceImpl.getUUID());
		log.setSYS_PID(inst.getRWID());
		log.setBUZ(inst.getBUZ());
		log.setCAOZ(step.title);
		log.setSHENHZT(report.getSHENHZT());
		log.setYIJ(opinion);
		// The log records the acting user and that user's current organization, which can differ
		// from the report's organization.
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		log.setUSERID(user.getId());
		log.setYONGHMC(user.getName());
		log.setORGID(user.getCurrentOrgId());
		log.setSYS_CREATETIME(now);
		coreRptWorkflowLogService.addEntity(log);
	}

	/**
	 * 流程 processId 的日志，按步骤先后
	 */
	public List<CoreRptWorkflowLog> getRptWorkflowLog(String processId) throws Exception {
		// Returns whatever order findByPid provides.
		return coreRptWorkflowLogService.findByPid(processId);
	}
}
