/*
 * Serves the screen for maintaining base-date report records: it renders the page view, and its
 * JSON endpoints query, add, modify and delete records, check that a code and a base date are
 * free, and run a publish step. Persistence and both existence checks go through
 * CoreRptJzrService. Publishing is delegated to a strategy class whose fully qualified name comes
 * in the request. That class is resolved, checked against CoreRptJzrPublishStrategyService,
 * fetched as a bean from the application Context, and then handed the whole parameter map.
 */
package com.quavora.manager.controller;

import com.google.common.base.Splitter;
import com.quavora.manager.entity.CoreRptJzr;
import com.quavora.manager.service.CoreRptJzrPublishStrategyService;
import com.quavora.manager.service.CoreRptJzrService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 报送管理
 *
 */
@Controller
@RequestMapping("manager/rpt/jzr")
public class CoreRptJzrController extends BaseController {

    private static final Logger logger = LoggerFactory.getLogger(CoreRptJzrController.class);
    @Autowired
    private CoreRptJzrService coreRptJzrService;

    @RequestMapping(value = "/", method = RequestMethod.GET)
    public String main(HttpServletRequest request) {
        return "manager/corereport/main_corereport_jzr";
    }


    /**
     * Every request parameter is passed unchanged to findList as the filter map, and the resulting
     * list is wrapped in an OK response.
     */
    @RequestMapping(value = "/query", method = RequestMethod.POST)
    @ResponseBody
    public RetVo query(@RequestParam Map<String, Object> params) throws Exception {
        List<CoreRptJzr> list = coreRptJzrService.findList(params);

        return RetVo.getNewInstance(RetVo.retstate.OK, "查询成功", list);
    }

    /**
     * Mapped to PUT rather than POST, and the response carries the entity returned by addEntity,
     * not the request body.
     */
    @RequestMapping(value = "/add", method = RequestMethod.PUT)
    @ResponseBody
    public RetVo add(@RequestBody CoreRptJzr rptConfig) throws Exception {
        CoreRptJzr entity = coreRptJzrService.addEntity(rptConfig);
        return RetVo.getNewInstance(RetVo.retstate.OK, "新增成功", entity);
    }

    @RequestMapping(value = "/modify", method = RequestMethod.POST)
    @ResponseBody
    public RetVo modify(@RequestBody CoreRptJzr rtpConfig) throws Exception {
        coreRptJzrService.modify(rtpConfig);
        // The record is read back by RWID after the update, so the client receives the stored
        // state instead of an echo of what it sent.
        CoreRptJzr entity = coreRptJzrService.getEntity(rtpConfig.getRWID());
        return RetVo.getNewInstance(RetVo.retstate.OK, "修改成功", entity);
    }

    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    @ResponseBody
    public RetVo remove(@RequestBody Map<String, Object> params) throws Exception {
        String ids = (String) params.get("ids");
        // The ids value is a comma-separated string, so "a, ,b," becomes [a, b]: trimming removes
        // whitespace and omitEmptyStrings drops the blank and trailing pieces.
        List<String> rwids = Splitter.on(",").trimResults().omitEmptyStrings().splitToList(ids);
        int num = coreRptJzrService.removeByIds(rwids);
        // The logged count is the value returned by removeByIds. The response is OK whatever that
        // count is, even zero.
        logger.info("删除记录数：count = {}, ids ={}", num, ids);
        return RetVo.getNewInstance(RetVo.retstate.OK, "删除成功", null);
    }

    @RequestMapping(value = "/check", method = RequestMethod.GET)
    @ResponseBody
    public RetVo checkConfig(@RequestParam Map<String, Object> params) throws Exception {
        String rwid = (String) params.get("RWID");
        // A blank RWID is turned into null, so both existence checks receive null rather than an
        // empty or whitespace string.
        rwid = StringUtils.isBlank(rwid) ? null : rwid;
        String objCode = (String) params.get("OBJCODE");
        String jiZr = (String) params.get("JIZR");
        logger.info("校验编号和基准日是否存在：RIWD = {}, OBJCODE = {}, JIZR = {}", rwid, objCode, jiZr);

        boolean bRet;
        // The code is checked before the base date and the method returns early, so if both are
        // taken only the code error is reported.
        if (coreRptJzrService.existObjCode(objCode, rwid)) {
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "编号[" + objCode + "]已存在，不能重复", null);
        }
        /* 检查基准日日期是否存在 */
        bRet = coreRptJzrService.existJiZr(jiZr, rwid);
        if (bRet) {
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "基准日[" + jiZr + "]已存在，不能重复", null);
        }

        return RetVo.getNewInstance(RetVo.retstate.OK, "校验成功", null);
    }

    /**
     * 自定义发布
     *
     * @param params
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/publish", method = RequestMethod.GET)
    @ResponseBody
    public RetVo publish(@RequestParam Map<String, Object> params) throws Exception {
        String rwid = (String) params.get("RWID");
        // RWID is checked before any class lookup, so a request without it fails before reflection
        // is attempted.
        if (StringUtils.isBlank(rwid)) {
            throw new Exception("RWID不能为空");
        }

        String fullClazz = (String) params.get("PUBLISHSTRATEGY_CLASS");
        // Passing false loads the class without running its static initializers. An unknown name
        // makes Class.forName throw ClassNotFoundException, which propagates out of the handler.
        Class publishStrategyClazz = Class.forName(fullClazz, false, CoreRptJzrController.class.getClassLoader());
        // This check guarantees that the cast on the bean below cannot fail for a loaded class.
        if (!CoreRptJzrPublishStrategyService.class.isAssignableFrom(publishStrategyClazz)) {
            throw new Exception("发布方案类无效：" + fullClazz);
        }
        // The instance comes from the application context, so the strategy class must be
        // registered there as a bean.
        CoreRptJzrPublishStrategyService publishStrategyService = (CoreRptJzrPublishStrategyService) Context.getInstance().getBean(publishStrategyClazz);
        //执行自定义发布方案
        CoreRptJzr rptConfig = publishStrategyService.publish(params);
        return RetVo.getNewInstance(RetVo.retstate.OK, "发布成功", rptConfig);
    }
}
