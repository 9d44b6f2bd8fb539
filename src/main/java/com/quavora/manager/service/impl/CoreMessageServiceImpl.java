/*
 * Builds the current user's workflow message lists, both summary rows counted per function and
 * detailed rows per task. Each public method gets the user's workflow assignee id from
 * WorkFlowUtil and queries WorkFlowMapper (pending details go through WorkFlowServiceImpl
 * instead). It then matches each row's FUNCTION_ID against the current user's right resources to
 * attach a message, link and ids. Detail rows also load the process instance's historic "cxt"
 * variable through the Activiti history service, and are kept only when that context holds a
 * non-empty "rwid". The current user is read from the Context security service on each call, and
 * nothing is cached between calls.
 */
package com.quavora.manager.service.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quavora.admin.entity.CoreRes;
import com.quavora.admin.entity.CoreRightRes;
import com.quavora.admin.service.CoreResService;
import com.quavora.manager.service.CoreMessageService;
import org.activiti.engine.history.HistoricVariableInstance;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.StringUtils;
import com.quavora.z1.core.workflow.listerner.WfContext;
import com.quavora.z1.core.workflow.mapper.WorkFlowMapper;
import com.quavora.z1.core.workflow.service.BaseProcessService;
import com.quavora.z1.core.workflow.service.WorkFlowServiceImpl;
import com.quavora.z1.core.workflow.util.WorkFlowUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton; all four collaborators are field-injected, so the class cannot be used outside
 * a Spring container without setting them by hand.
 */
@Service
public class CoreMessageServiceImpl implements CoreMessageService {

    @Autowired
    WorkFlowMapper workFlowMapper;

    @Autowired
    CoreResService coreResService;

    @Autowired
    WorkFlowServiceImpl workFlowServiceImpl;

    @Autowired
    BaseProcessService processService;

    /**
     * FUNCTION_ID - 功能ID
     * CNT - 个数
     */
    @Data
    public static class workFlowVo {
        Integer CNT;
        String FUNCTION_ID;
        /**
         * The lower-case fields here have the same names as the keys that findDaib, findProcessIng
         * and findfinish add to each row map.
         */
        Integer count;
        String functioname;
        String link;
        String menuid;
        String miaos;
        String rwid;
    }

    @Override
    public List<Map<String, Object>> findDaib() {
        // The assignee id from WorkFlowUtil is what the mapper filters on, not necessarily the
        // same value as UserVo.getId().
        String userid = WorkFlowUtil.getUserAssign();
        List<Map<String, Object>> listmap = workFlowMapper.selectDaib(userid);
        // An explicit Iterator is needed so rows can be dropped with it.remove() while traversing;
        // calling listmap.remove inside a for-each loop would throw
        // ConcurrentModificationException.
        Iterator<Map<String, Object>> it = listmap.iterator();
        while (it.hasNext()) {
            Map<String, Object> map = it.next();
            String functionId = (String) map.get("FUNCTION_ID");
            // In this method, rows without a non-empty FUNCTION_ID stay in the result without any
            // added keys. The two sibling summary methods remove such rows instead.
            if (map.containsKey("FUNCTION_ID") && !StringUtils.isEmpty(functionId)) {
                CoreRightRes coreRightRes = getRightResByFunctionId(functionId);
                if (coreRightRes != null) {
                    // Example: OBJNAME "Leave" and CNT 3 give a sentence saying the user has 3
                    // items pending in Leave.
                    String miaosString = "您在" + coreRightRes.getOBJNAME() + "有" + map.get("CNT").toString() + "个事务待处理";
                    map.put("miaos", miaosString);
                    map.put("count", map.get("CNT"));
                    map.put("link", coreRightRes.getRES_ACTION());
                    map.put("functioname", coreRightRes.getOBJNAME());
                    map.put("rwid", coreRightRes.getRES_ID());
                    // menuid receives RES_ID, the same value stored under rwid.
                    map.put("menuid", coreRightRes.getRES_ID());// TODO：获取menuid
                } else {
                    // With no matching right resource, the row is dropped, so users only see
                    // functions they hold rights for.
                    it.remove();
                }
            }
        }
        return listmap;
    }

    /**
     * Queries menus for the current org whose RELE_RES_ID is the function id, and returns the RWID
     * of the first match. Returns null when the list is empty.
     */
    private String getMenuIdByFunctionId(String functionId) {
        String menuId = null;
        Map<String, Object> params = Maps.newHashMap();
        UserVo vo = Context.getInstance().securityService.getCurrentUser();
        params.put("orgid", vo.getCurrentOrgId());
        params.put("RELE_RES_ID", functionId);
        List<CoreRes> menus = coreResService.findMenuData(params);
        if (menus.size() > 0) {
            menuId = menus.get(0).getRWID();
        }
        return menuId;
    }

    /**
     * Linear scan of the current user's right resources that returns the first one whose
     * RELE_RES_ID equals functionId. Blank ids are skipped, and the result is null when nothing
     * matches, including when functionId is null.
     */
    private CoreRightRes getRightResByFunctionId(String functionId) {
        UserVo vo = Context.getInstance().securityService.getCurrentUser();
        List<CoreRightRes> list = vo.getRightRes();
        for (CoreRightRes coreRes : list) {
            String resId = coreRes.getRELE_RES_ID();
            if (org.apache.commons.lang3.StringUtils.isNotBlank(resId) && resId.equals(functionId)) {
                return coreRes;
            }
        }
        return null;
    }


    @Override
    public List<Map<String, Object>> findProcessIng() {
        String userid = WorkFlowUtil.getUserAssign();
        List<Map<String, Object>> listmap = workFlowMapper.selectProcessIng(userid);
        Iterator<Map<String, Object>> it = listmap.iterator();
        while (it.hasNext()) {
            Map<String, Object> map = it.next();
            // CNT may arrive as a BigDecimal, which is converted directly; any other type is
            // parsed from its string form, e.g. Integer 5 becomes "5" and then 5L.
            Object objcnt = map.get("CNT");
            long cnt;
            if (objcnt instanceof BigDecimal) {
                cnt = ((BigDecimal) objcnt).longValue();
            } else {
                cnt = Long.parseLong(objcnt.toString());
            }
            // Zero-count rows are removed before any right-resource lookup is done.
            if (cnt == 0) {
                it.remove();
                continue;
            }
            String functionId = (String) map.get("FUNCTION_ID");
            // Unlike findDaib, a missing or empty FUNCTION_ID removes the row here.
            if (!map.containsKey("FUNCTION_ID") || StringUtils.isEmpty(functionId)) {
                it.remove();
                continue;
            } else {
                CoreRightRes coreRightRes = getRightResByFunctionId(functionId);
                if (coreRightRes != null) {
                    // Same enrichment as findDaib, with the wording changed to say the items are
                    // in progress.
                    String miaosString = "您的" + coreRightRes.getOBJNAME() + "有" + map.get("CNT").toString() + "个事务处理中";
                    map.put("miaos", miaosString);
                    map.put("count", map.get("CNT"));
                    map.put("link", coreRightRes.getRES_ACTION());
                    map.put("functioname", coreRightRes.getOBJNAME());
                    map.put("rwid", coreRightRes.getRES_ID());
                    map.put("menuid", coreRightRes.getRES_ID());// TODO：获取menuid
                } else {
                    it.remove();
                }
            }
        }
        return listmap;
    }


    @Override
    public List<Map<String, Object>> findSelf() {
        // Returns the mapper rows as they are, with no filtering by rights and no added keys.
        String userid = WorkFlowUtil.getUserAssign();
        List<Map<String, Object>> listmap = workFlowMapper.selectSelf(userid);
        return listmap;
    }

    @Override
    public List<Map<String, Object>> findParticipated() {
        // Same as findSelf but for processes the user took part in; no enrichment is applied.
        String userid = WorkFlowUtil.getUserAssign();
        List<Map<String, Object>> listmap = workFlowMapper.selectParticipated(userid);
        return listmap;
    }

    @Override
    public List<Map<String, Object>> findfinish(Boolean designModel) {
        // designModel is unboxed, so it must not be null. When true, one fixed debug row is
        // returned and the database is never queried.
        if (designModel) {
            List<Map<String, Object>> listmap = new ArrayList<>();
            // Double-brace initialisation creates an anonymous HashMap subclass that fills itself
            // in its instance initialiser.
            HashMap<String, Object> debugMap = new HashMap<String, Object>() {{
                put("miaos", "只是个调试信息");
                put("count", "1");
                put("link", "link");
                put("functioname", "调试模块");
                put("rwid", "rwid");
                put("FUNCTION_ID", "FUNCTION_ID");
                put("menuid", "menuid");
            }};
            listmap.add(debugMap);
            return listmap;
        }
        String userid = WorkFlowUtil.getUserAssign();
        // The filtering below matches findProcessIng: zero counts, missing function ids and
        // functions without rights are all removed.
        List<Map<String, Object>> listmap = workFlowMapper.selectProcessEd(userid);
        // 遍历存储已经处理的事务
        Iterator<Map<String, Object>> it = listmap.iterator();
        while (it.hasNext()) {
            Map<String, Object> map = it.next();
            Object objcnt = map.get("CNT");
            long cnt;
            if (objcnt instanceof BigDecimal) {
                cnt = ((BigDecimal) objcnt).longValue();
            } else {
                cnt = Long.parseLong(objcnt.toString());
            }
            if (cnt == 0) {
                it.remove();
                continue;
            }
            String functionId = (String) map.get("FUNCTION_ID");
            if (!map.containsKey("FUNCTION_ID") || StringUtils.isEmpty(functionId)) {
                it.remove();
                continue;
            } else {
                CoreRightRes coreRightRes = getRightResByFunctionId(functionId);
                if (coreRightRes != null) {
                    // The message variant for items that are already handled.
                    String miaosString = "您的" + coreRightRes.getOBJNAME() + "有" + map.get("CNT").toString() + "个事务已经处理";
                    map.put("miaos", miaosString);
                    map.put("count", map.get("CNT"));
                    map.put("link", coreRightRes.getRES_ACTION());
                    map.put("functioname", coreRightRes.getOBJNAME());
                    map.put("rwid", coreRightRes.getRES_ID());
                    map.put("menuid", coreRightRes.getRES_ID());// TODO：获取menuid
                } else {
                    it.remove();//TODO：如果未找到菜单和流程的对应关系，永远不会提示"任务被完成"。
                }
            }
        }
        return listmap;
    }

    @Override
    public List<FindProcessVo> findFinishList(Map<String, Object> params) {
        UserVo user = Context.getInstance().securityService.getCurrentUser();
        Map<String, Object> map = new HashMap<>();
        // FUNCTION_ID is copied from the caller's functionId. Because putAll runs afterwards,
        // caller keys named wfUserid, ORGID or FUNCTION_ID override these defaults; e.g.
        // {functionId:"F1"} yields FUNCTION_ID, functionId, wfUserid and ORGID all present.
        map.put("FUNCTION_ID", params.get("functionId"));
        map.put("wfUserid", WorkFlowUtil.getUserAssign());
        map.put("ORGID", user.getCurrentOrgId());
        map.putAll(params);
        List<Map<String, Object>> list = workFlowMapper.selectProcessEdList(map);
        List<FindProcessVo> ret = getProcessListVo(list, "已处理");
        return ret;
    }

    /**
     * One detail row per task. getProcessListVo always sets count to 1, and the process fields
     * come straight from the query columns.
     */
    @Data
    public static class FindProcessVo {
        String miaos;
        Integer count;
        String link;
        String functioname;
        String rwid;
        String menuid;

        String processId;
        String taskId;
        String taskName;
        String workFlowName;
        String functionId;
        String assignee;
        String assigneeName;
        /**
         * Filled from the "rwid" entry of the process's stored workflow context, not from the
         * query row.
         */
        String ywid;
        // 是否阅读
        Integer isRead;
        Date time;
        /**
         * JSON serialisation of the whole workflow context, produced with fastjson.
         */
        String data;
    }

    /**
     * Builds detail rows in input order, and bussStr is appended to each message. A row is emitted
     * only if the user has a right resource for its function and the process context yields a
     * non-empty "rwid", so the output can be shorter than the input but never longer.
     */
    private List<FindProcessVo> getProcessListVo(List<Map<String, Object>> list, String bussStr) {
        List<FindProcessVo> ret = Lists.newArrayList();
        for (Map<String, Object> w : list) {
            FindProcessVo item = new FindProcessVo();
            String functionId = (String) w.get("FUNCTION_ID");
            CoreRightRes coreRightRes = getRightResByFunctionId(functionId);
            if (coreRightRes != null) {
                item.setMiaos("您有一条[" + coreRightRes.getOBJNAME() + "]的事项" + bussStr);
                item.setCount(1);
                item.setLink(coreRightRes.getRES_ACTION());
                item.setFunctioname(coreRightRes.getOBJNAME());
                item.setRwid(coreRightRes.getRES_ID());
                item.setMenuid(coreRightRes.getRES_ID());
                // 流程处理返回的信息
                item.setProcessId((String) w.get("PROC_INST_ID_"));
                item.setTaskId((String) w.get("TASKID"));
                item.setTaskName((String) w.get("TASKNAME"));
                item.setWorkFlowName((String) w.get("WORKFLOWNAME"));
                item.setFunctionId(functionId);
                item.setAssignee((String) w.get("ASSIGNEE_"));
                item.setAssigneeName((String) w.get("ASSIGNEE_NAME"));
                item.setIsRead((Integer) w.get("ISREAD"));
                item.setTime((Date) w.get("CREATE_TIME_"));
                String processInstanceId = (String) w.get("PROC_INST_ID_");
                // The try covers the history query, the context cast and the JSON serialisation;
                // any exception there silently drops only this row.
                try {
                    WfContext<String, Object> cxt = getYwId(processInstanceId);
                    if (cxt != null) {
                        String ywid = (String) cxt.get("rwid");
                        if (org.apache.commons.lang3.StringUtils.isNotEmpty(ywid)) {
                            item.setYwid(ywid);
                            item.setData(JSON.toJSONString(cxt));
                            // Rows are added only here, after every check has passed.
                            ret.add(item);
                        }
                    }
                } catch (Exception ignored) { }
            }
        }
        return ret;
    }

    @Override
    public List<FindProcessVo> findProcessIngList(Map<String, Object> params) {
        Map<String, Object> map = new HashMap<>();
        // This query map uses the key functionId rather than FUNCTION_ID and adds no ORGID, unlike
        // the finished and pending lists.
        map.put("functionId", params.get("functionId"));
        map.put("wfUserid", WorkFlowUtil.getUserAssign());
        map.putAll(params);
        List<Map<String, Object>> list = workFlowMapper.selectProcessIngList(map);
        List<FindProcessVo> ret = getProcessListVo(list, "处理中");
        return ret;
    }

    @Override
    public List<FindProcessVo> findDaibList(Map<String, Object> params) {
        UserVo user = Context.getInstance().securityService.getCurrentUser();
        Map<String, Object> map = new HashMap<>();
        map.put("FUNCTION_ID", params.get("functionId"));
        // Pending tasks are looked up by user id and current org through WorkFlowServiceImpl, not
        // by the assignee id.
        map.put("USERID", user.getId());
        map.put("ORGID", user.getCurrentOrgId());
        map.putAll(params);
        List<Map<String, Object>> list = workFlowServiceImpl.findRunTaskByOrg(map);
        List<FindProcessVo> ret = getProcessListVo(list, "待处理");
        return ret;
    }

    private WfContext<String, Object> getYwId(String processInstanceId) {
        // Reads the historic variable named "cxt" for the process instance; if several are
        // returned, only the first is used.
        List<HistoricVariableInstance> vars = processService.getHistoryService().createHistoricVariableInstanceQuery().processInstanceId(processInstanceId).variableName("cxt").list();
        if (vars.size() > 0) {
            // Unchecked cast: a stored value of another type throws ClassCastException here, which
            // the caller's try absorbs.
            WfContext<String, Object> cxt = (WfContext<String, Object>) vars.get(0).getValue();
            if (cxt != null) return cxt;
        }
        return null;
    }

    @Override
    public List<FindProcessVo> findCopytoList(Map<String, Object> params) {
        Map<String, Object> map = new HashMap<>();
        map.put("functionId", params.get("functionId"));
        map.put("wfUserid", WorkFlowUtil.getUserAssign());
        map.putAll(params);
        // When isRead is the string "2", the key is removed before querying, so the mapper
        // receives no isRead value at all.
        if ("2".equals(params.get("isRead"))) {
            map.remove("isRead");
        }
        List<Map<String, Object>> list = workFlowMapper.selectCopytoList(map);
        List<FindProcessVo> ret = getProcessListVo(list, "查阅");
        return ret;
    }

}
