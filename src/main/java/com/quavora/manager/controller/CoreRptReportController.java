/*
 * Backs the report workflow screens for organisations and supervising organisations. It renders
 * their view pages and lists reports, defaulting the organisation to the current user's. It also
 * returns audit-status counts and fetches a single report by organisation and base date. Submit,
 * audit, return and supervisor-submit steps are each passed to CoreRptReportService with the
 * request body map. Data extraction is delegated to a CoreRptInitReportDataService implementation
 * named in the request and obtained as a bean from the Context. Workflow log entries for a process
 * id are read through CoreRptWorkFlow.
 */
package com.quavora.manager.controller;

import com.quavora.manager.entity.CoreRptReport;
import com.quavora.manager.entity.CoreRptWorkflowLog;
import com.quavora.manager.service.CoreRptInitReportDataService;
import com.quavora.manager.service.CoreRptReportService;
import com.quavora.manager.service.impl.CoreRptWorkFlow;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 报表管理
 *
 */
@Controller
@RequestMapping("manager/coreauditreport")
public class CoreRptReportController extends BaseController {

    @Autowired
    private CoreRptReportService coreRptReportService;
    /**
     * Used only by the process log query at the end of this class.
     */
    @Autowired
    private CoreRptWorkFlow coreRptWorkFlow;

    /**
     * 机构视图主页
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/orgreport", method = RequestMethod.GET)
    public String mainOrg(HttpServletRequest request) {
        return "manager/corereport/main_corereport_org";
    }

    /**
     * 主管机构视图主页
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/zgreport", method = RequestMethod.GET)
    public String mainDirector(HttpServletRequest request) {
        return "manager/corereport/main_corereport_zg";
    }

    /**
     * 查询报表、支持机构和审核状态过滤
     *
     * @param params
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "reportlist", method = RequestMethod.POST)
    public RetPageVo queryReportList(@RequestParam Map<String, Object> params) throws Exception {
        // When ORGID is absent or blank, it is written into the same params map with the current
        // user's organisation id before the map reaches findList. A supplied ORGID is left
        // untouched.
        String orgId = (String) params.get("ORGID");
        if (StringUtils.isBlank(orgId)) {
            UserVo user = Context.getInstance().securityService.getCurrentUser();
            params.put("ORGID", user.getCurrentOrgId());
        }

        List<CoreRptReport> list = coreRptReportService.findList(params);
        // Unlike the other queries here, this one wraps the list in a RetPageVo, the paged
        // response type.
        return RetPageVo.getNewInstance(RetVo.retstate.OK, "查询成功", list);
    }


    /**
     * 查询机构审核状态列表
     *
     * @param params
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/querystatus", method = RequestMethod.GET)
    @ResponseBody
    public RetVo queryOrgReportAuditStatus(@RequestParam Map<String, Object> params) throws Exception {
        // The result maps keys to integer counts. Both come from queryOrgReportAuditStatus, and
        // the parameters are passed through unchanged.
        Map<String, Integer> map = coreRptReportService.queryOrgReportAuditStatus(params);
        return RetVo.getNewInstance(RetVo.retstate.OK, "查询成功", map);
    }


    @RequestMapping(value = "/noreport", method = RequestMethod.GET)
    public String noReport(@RequestParam Map<String, Object> params, HttpServletRequest request) {
        // The view shows the msg parameter when the key is present, even if its value is empty,
        // and otherwise a default "no report data" text.
        request.setAttribute("exceptionInfo", params.containsKey("msg") ? params.get("msg") : "无报表数据");
        return "manager/corereport/main_no_report";
    }

    @ResponseBody
    @RequestMapping(value = "query", method = RequestMethod.GET)
    public RetVo query(@RequestParam Map<String, Object> params) throws Exception {
        //过滤条件：ORGID JIZR
        String orgId = (String) params.get("ORGID");
        String baseDate = (String) params.get("JIZR");

        // ORGID and JIZR are passed as-is, with no blank check or default organisation, unlike
        // reportlist.
        CoreRptReport auditReport = coreRptReportService.getReport(orgId, baseDate);
        // A missing report produces an ERROR response rather than an exception, so the client can
        // tell "no report" apart from a failure.
        if (null == auditReport) {
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "无报表信息", null);
        } else {
            return RetVo.getNewInstance(RetVo.retstate.OK, "查询成功", auditReport);
        }
    }

    @RequestMapping(value = "/orgsubmit", method = RequestMethod.POST)
    @ResponseBody
    public RetVo orgSubmit(@RequestBody Map<String, Object> params) throws Exception {
        // This and the three workflow endpoints below follow the same pattern: the whole JSON body
        // goes to one service method, and the report it returns is sent back with a step-specific
        // success message.
        CoreRptReport coreAuditReport = coreRptReportService.orgSubmitReport(params);
        return RetVo.getNewInstance(RetVo.retstate.OK, "机构提交成功", coreAuditReport);
    }

    @RequestMapping(value = "/audit", method = RequestMethod.POST)
    @ResponseBody
    public RetVo zgAudit(@RequestBody Map<String, Object> params) throws Exception {
        CoreRptReport coreAuditReport = coreRptReportService.zgAuditReport(params);
        return RetVo.getNewInstance(RetVo.retstate.OK, "审核通过", coreAuditReport);
    }

    @RequestMapping(value = "/back", method = RequestMethod.POST)
    @ResponseBody
    public RetVo zgBack(@RequestBody Map<String, Object> params) throws Exception {
        CoreRptReport auditReport = coreRptReportService.zgAuditBack(params);
        return RetVo.getNewInstance(RetVo.retstate.OK, "退回成功", auditReport);
    }

    @RequestMapping(value = "/zgsubmit", method = RequestMethod.POST)
    @ResponseBody
    public RetVo zgSubmit(@RequestBody Map<String, Object> params) throws Exception {
        CoreRptReport coreAuditReport = coreRptReportService.zgSubmitReport(params);
        return RetVo.getNewInstance(RetVo.retstate.OK, "主管提交成功", coreAuditReport);
    }

    /** ----------------------------报表提数-----------------------------**/

    /**
     * 提取报表数据
     *
     * @param params RptInitData_Class： 提取数据的实现类
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/initreportdata", method = RequestMethod.POST)
    @ResponseBody
    public RetVo InitReportData(@RequestBody Map<String, Object> params) throws Exception {
        //获取报表提数方案
        String fullClazz = (String) params.get("RptInitData_Class");
        // A blank class name is rejected before Class.forName is called.
        if (StringUtils.isBlank(fullClazz)) {
            throw new Exception("报表提数实现类不能为空");
        }

        // Loaded without static initialization. The assignability check that follows guarantees
        // that the cast on the bean cannot fail.
        Class rptInitReportDataServiceClazz = Class.forName(fullClazz, false, CoreRptReportController.class.getClassLoader());
        if (!CoreRptInitReportDataService.class.isAssignableFrom(rptInitReportDataServiceClazz)) {
            throw new Exception("报表提数实现类无效：" + fullClazz);
        }
        CoreRptInitReportDataService coreRptInitReportDataService = (CoreRptInitReportDataService) Context.getInstance().getBean(rptInitReportDataServiceClazz);
        //执行报表提数
        return coreRptInitReportDataService.initReportData(params);
    }

    /** ----------------------------工作流日志-----------------------------**/

    /**
     * 工作流日志查询
     *
     * @param params
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/query/processlog", method = RequestMethod.POST)
    @ResponseBody
    public RetVo queryProcessLog(@RequestBody Map<String, Object> params) throws Exception {
        // The process id is read from the SYS_PID key of the JSON body.
        String processId = (String) params.get("SYS_PID");
        List<CoreRptWorkflowLog> logs = coreRptWorkFlow.getRptWorkflowLog(processId);
        return RetVo.getNewInstance(RetVo.retstate.OK, "查询成功", logs);
    }
}
