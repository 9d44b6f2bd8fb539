/*
 * Manages homepage designs: pages for listing, designing and previewing, JSON endpoints for CRUD,
 * cloning, code checks and the module list, and the pages that show the current user's homepage.
 * Page handlers put an RWID into request attributes and return a template name. Design content is
 * read and saved apart from the base record, through hpcontent/query and hpcontent/modify. The web
 * and console entry points ask the service for the user's homepage under two different fixed
 * identifiers and fall back to manager/home/index when none is found.
 */
package com.quavora.manager.controller;

import com.google.common.base.Splitter;
import com.quavora.manager.entity.CoreHomepageDesign;
import com.quavora.manager.service.CoreHomepageDesignService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.security.permission.ResourceCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/manager/corehomepage")
public class CoreHomepageDesignController extends BaseController {
    private static final Logger logger = LoggerFactory.getLogger(CoreHomepageDesignController.class);

    @Autowired
    private CoreHomepageDesignService coreHomepageDesignService;

    /**
     * 首页设计
     */
    @ResourceCode(resId = "2C6B9B50834D44BAB176916ABF45224E")
    @RequestMapping(value = "/", method = RequestMethod.GET)
    public String main(HttpServletRequest request) {

        return "manager/corehomepage/main_homepagedesign";
    }

    /**
     * 首页设计页面
     */
    @ResourceCode(resId = "2C6B9B50834D44BAB176916ABF45224E")
    @RequestMapping(value = "/design", method = {RequestMethod.GET, RequestMethod.POST})
    public String design(@RequestParam Map<String, Object> params, HttpServletRequest request) throws Exception {
        // RWID may be absent, in which case the map holds a null value stored under the attribute
        // name homepage.
        String rwid = (String) params.get("RWID");
        Map<String, String> map = new HashMap<>(10);
        map.put("RWID", rwid);
        request.setAttribute("homepage", map);
        return "manager/corehomepage/homepage_design";
    }

    /**
     * 首页预览
     */
    @RequestMapping(value = "preview", method = {RequestMethod.GET, RequestMethod.POST})
    public String preview(@RequestParam Map<String, Object> params, HttpServletRequest request) throws Exception {
        String rwid = (String) params.get("RWID");
        // Unlike design, the RWID goes straight into an attribute named RWID, and this handler
        // declares no @ResourceCode.
        request.setAttribute("RWID", rwid);
        return "manager/corehomepage/homepage";
    }


    /**
     * 获取web模式下当前用户首页
     */
    @CrossOrigin(origins = {"http://docs.portal.example"})
    @RequestMapping("/web/index")
    public String webHomepage(HttpServletRequest request) throws Exception {
        // The argument is a fixed identifier handed to the service; the web and console entry
        // points differ only in this value and in when RWID is set.
        String rwid = coreHomepageDesignService.getCurrentUserHomepageId("06EDFC91D4AF4C7A9C91A43DF1807BC2");
        // The attribute is set before the blank check, so the fallback page also receives it,
        // possibly null or blank.
        request.setAttribute("RWID", rwid);
        if (StringUtils.isBlank(rwid)) {
            return "manager/home/index";
        }
        return "manager/corehomepage/homepage";
    }

    /**
     * 获取控制台模式下当前用户首页
     */
    @RequestMapping("/console/index")
    public String consoleHomepage(HttpServletRequest request) throws Exception {
        String rwid = coreHomepageDesignService.getCurrentUserHomepageId("590A45083FDE4B4994B1ABEAE6DFAE1E");
        if (StringUtils.isBlank(rwid)) {
            return "manager/home/index";
        }
        // Set only after a non-blank id is found, so the fallback page gets no RWID attribute.
        request.setAttribute("RWID", rwid);
        return "manager/corehomepage/homepage";
    }

    /**
     * 首页设计查询
     */
    @ResourceCode(resId = "2C6B9B50834D44BAB176916ABF45224E")
    @RequestMapping(value = "/query", method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
        // Request parameters go to findList unchanged and the list is wrapped as a page result.
        List<CoreHomepageDesign> list = coreHomepageDesignService.findList(params);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, "查询成功", list);
    }

    /**
     * 根据ID查询
     */
    @RequestMapping(value = "/querybyid", method = RequestMethod.GET)
    @ResponseBody
    public RetVo queryById(@RequestParam Map<String, String> params) throws Exception {

        String rwid = params.get("RWID");
        String isDesign = params.get("isDesign");//是否设计页面进入
        // Only RWID is checked; a blank one yields an ERROR reply and no lookup.
        if (StringUtils.isBlank(rwid)) {
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "首页设计RWID不能为空", null);
        }
        CoreHomepageDesign entity = coreHomepageDesignService.findEntityById(rwid);
        return RetVo.getNewInstance(RetVo.retstate.OK, "查询成功", entity);
    }


    /**
     * 首页设计新增
     */
    @ResourceCode(resId = "2C6B9B50834D44BAB176916ABF45224E")
    @RequestMapping(value = "/add", method = RequestMethod.PUT)
    @ResponseBody
    public RetVo add(@RequestBody CoreHomepageDesign entity) throws Exception {

        // The reply carries the object returned by addEntity rather than the request body.
        CoreHomepageDesign coreHomepageDesign = coreHomepageDesignService.addEntity(entity);
        return RetVo.getNewInstance(RetVo.retstate.OK, "新增成功", coreHomepageDesign);

    }


    /**
     * 首页设计修改-修改基础信息
     */
    @ResourceCode(resId = "2C6B9B50834D44BAB176916ABF45224E")
    @RequestMapping(value = "/modify", method = RequestMethod.POST)
    @ResponseBody
    public RetVo modify(@RequestBody CoreHomepageDesign entity) throws Exception {

        coreHomepageDesignService.modify(entity);
        // The reply echoes the request entity, not a reloaded record.
        return RetVo.getNewInstance(RetVo.retstate.OK, "修改成功", entity);
    }


    /**
     * 首页设计删除
     *
     * @param params ids以逗号分隔
     */
    @ResourceCode(resId = "2C6B9B50834D44BAB176916ABF45224E")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    @ResponseBody
    public RetVo remove(@RequestBody Map<String, String> params) throws Exception {

        String ids = params.get("ids");
        if (StringUtils.isBlank(ids)) {
            logger.warn("删除记录，ids为空");
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "请求选择需要删除的首页设计记录", null);
        }

        // Same parsing as other deletes: "A, B,," gives [A, B]; a value of only commas passes the
        // blank check and sends an empty list.
        List<String> rwids = Splitter.on(",").trimResults().omitEmptyStrings().splitToList(ids);
        int count = coreHomepageDesignService.removeByIds(rwids);
        logger.info("删除记录数：count = {}, ids = {}", count, ids);
        return RetVo.getNewInstance(RetVo.retstate.OK, "删除成功", null);
    }

    /**
     * 根据首页RWID查询首页页面内容
     */
    @RequestMapping(value = "/hpcontent/query", method = RequestMethod.GET)
    @ResponseBody
    public RetVo queryHomepageContent(@RequestParam Map<String, String> params) throws Exception {
        // There is no blank check here, so a missing RWID reaches the service as null.
        String content = coreHomepageDesignService.findHomepageContentById(params.get("RWID"));
        return RetVo.getNewInstance(RetVo.retstate.OK, "查询成功", content);
    }

    /**
     * 根据首页RWID保存首页设计页面内容
     */
    @ResourceCode(resId = "2C6B9B50834D44BAB176916ABF45224E")
    @RequestMapping("/hpcontent/modify")
    @ResponseBody
    public RetVo modifyHomepageContent(@RequestBody Map<String, Object> params) throws Exception {
        // The mapping names no HTTP method, so any verb reaches this handler; after RWID is
        // checked, the whole body map, not just the content, goes to modifyHomepageContentById.
        String rwid = (String) params.get("RWID");
        if (StringUtils.isBlank(rwid)) {
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "保存失败：首页设计RWID不能为空", null);
        }

        int count = coreHomepageDesignService.modifyHomepageContentById(params);
        // count is only logged; the reply is "保存成功" even when no row was updated.
        logger.info("更新首页设计页面内容：rwid = {}, count = {}", rwid, count);
        return RetVo.getNewInstance(RetVo.retstate.OK, "保存成功", null);
    }

    /**
     * 克隆首页设计
     *
     * @param entity 被克隆对象的主要信息
     */
    @ResourceCode(resId = "2C6B9B50834D44BAB176916ABF45224E")
    @RequestMapping(value = "/clone", method = RequestMethod.POST)
    @ResponseBody
    public RetVo clone(@RequestBody CoreHomepageDesign entity) throws Exception {
        // Only the source RWID is required; the rest of the body is passed along with it to
        // cloneHomepageDesignEntity.
        if (StringUtils.isBlank(entity.getRWID())) {
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "克隆失败：无法获取被克隆对象的RWID", null);
        }
        CoreHomepageDesign newEntity = coreHomepageDesignService.cloneHomepageDesignEntity(entity);
        // newEntity is dereferenced here, so a null return from the service would throw before the
        // reply is built.
        logger.info("克隆首页设计：old = {}, new = {}", entity.getRWID(), newEntity.getRWID());
        return RetVo.getNewInstance(RetVo.retstate.OK, "克隆成功", newEntity);
    }

    /**
     * 校验编码是否存在
     */
    @RequestMapping(value = "/check/objcode", method = RequestMethod.GET)
    @ResponseBody
    public RetVo checkObjcode(@RequestParam Map<String, String> params) throws Exception {
        String objcode = params.get("OBJCODE");
        if (StringUtils.isBlank(objcode)) {
            // A blank code throws rather than returning an ERROR RetVo like the other handlers.
            throw new Exception("编号不能为空");
        }

        String rwid = params.get("RWID");
        if (StringUtils.isBlank(rwid)) {
            // Blank RWID is turned into null, so the service receives either a real id or null,
            // never an empty or whitespace string.
            rwid = null;
        }

        boolean bRet = coreHomepageDesignService.existObjcode(objcode, rwid);
        Map<String, Object> map = new HashMap<>(8);
        // The flag is the string "1" or "0", not a boolean, and the message mirrors it.
        map.put("hasObjcode", bRet ? "1" : "0");
        return RetVo.getNewInstance(RetVo.retstate.OK, bRet ? "编号存在" : "编号不存在", map);
    }

    /**
     * 获取所有首页模块
     *
     * @param params 暂时没用
     */
    @RequestMapping("/modules")
    @ResponseBody
    public RetVo modules(@RequestParam Map<String, String> params) throws Exception {
        // The service builds the whole reply, and params is not passed to it.
        return coreHomepageDesignService.getHomepageModules();
    }

}
