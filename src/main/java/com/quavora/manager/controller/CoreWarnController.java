/*
 * Serves the warning page and returns the warning records from CoreWarnService for the home-page
 * notice list. The query passes no filters, so its result depends entirely on how findList handles
 * an empty parameter map.
 */
package com.quavora.manager.controller;

import com.quavora.manager.entity.CoreWarn;
import com.quavora.manager.service.CoreWarnService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "manager/corewarn")
public class CoreWarnController extends BaseController {

    @Autowired
    CoreWarnService coreWarnService;

    @RequestMapping(value = "/",method = RequestMethod.GET)
    public String main(HttpServletRequest request){
        // Returns a view name for the view resolver, not a response body.
        return "manager/home/warn";
    }

    /**
     * 首页通知信息
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "query",method = RequestMethod.POST)
    public RetVo query() throws Exception {
        // Left empty on purpose: findList receives no filter conditions, and the capacity of 1
        // only sizes the map.
        Map<String,Object> params = new HashMap<>(1);
        List<CoreWarn> list = coreWarnService.findList(params);
        return RetVo.getNewInstance(RetVo.retstate.OK,null,list);
    }

}
