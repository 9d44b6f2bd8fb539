/*
 * Backs the function (CoreRes) management screen: one handler returns the view and the rest
 * exchange JSON with it. Listing, adding, deleting and modifying go through CoreFunctionService,
 * while the deprecated org query goes through CoreOrgService starting from the fixed node "root".
 * Add and modify reply with an empty OK once the service returns, and delete hands back whatever
 * RetVo the service builds.
 */
package com.quavora.manager.controller;

import com.quavora.admin.entity.CoreRes;
import com.quavora.manager.service.CoreFunctionService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.security.permission.ResourceCode;
import com.quavora.z1.core.security.service.CoreOrgService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("manager/corefunction")
public class CoreFunctionController extends BaseController {

    @Autowired
    private CoreFunctionService coreFunctionService;

    @Autowired
    private CoreOrgService coreOrgService;

    @ResourceCode(resId = "D20043D6B98D4AFCB0053019072A1B13")
    @RequestMapping("/")
    public String main(HttpServletRequest request) {
        return "manager/corefunction/main_corefunction";
    }

    /**
     * 功能列表查询
     */
    @ResponseBody
    @RequestMapping(value = "/query", method = RequestMethod.POST)
    public RetPageVo query(@RequestParam Map<String, Object> map) {
        // The request parameters are passed unchanged as search criteria, and the list is wrapped
        // as a page result; this handler and queryorgddata declare no @ResourceCode.
        List<CoreRes> listdata = coreFunctionService.findFunctionList(map);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, "", listdata);
    }

    @Deprecated
    @ResponseBody
    @RequestMapping(value = "/queryorgddata", method = RequestMethod.GET)
    public RetVo queryorgddata(@RequestParam(value = "resid", required = false) String resid,
                                @RequestParam(value = "isallorg", required = false, defaultValue = "true") Boolean isallorg) {
        // resid is null when omitted and isallorg defaults to true, so a bare call asks for all
        // orgs under "root".
        return RetVo.getNewInstance(RetVo.retstate.OK, "", coreOrgService.findOrglist("root", resid, isallorg));
    }

    @ResourceCode(resId = "FA55B76E0CF0433696826638A1B1269F")
    @ResponseBody
    @RequestMapping(value = "/add", method = RequestMethod.POST)
    public RetVo add(@RequestBody CoreRes coreRes) throws Exception {
        // Any exception from addEntity propagates; on success the reply carries no data, so the
        // stored record is not sent back.
        coreFunctionService.addEntity(coreRes);
        return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
    }

    @ResourceCode(resId = "593873DCBA384C79956A2727FE75E006")
    @ResponseBody
    @RequestMapping(value = "/del", method = RequestMethod.DELETE)
    public RetVo del(@RequestBody ArrayList<CoreRes> coreRes) throws Exception {
        // The service builds the reply itself, so the success and error messages for a delete come
        // from removeByObjs rather than this class.
        return coreFunctionService.removeByObjs(coreRes);
    }

    @ResourceCode(resId = "AEFA820A6A134673BDFD02801EEB9F4C")
    @ResponseBody
    @RequestMapping(value = "/modify", method = RequestMethod.POST)
    public RetVo modify(@RequestBody CoreRes coreRes) throws Exception {
        // Like add, this replies with an empty OK after the service returns, with no copy of the
        // updated record.
        coreFunctionService.modify(coreRes);
        return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
    }
}
