/*
 * Handles notice endpoints under manager/notice/: one creates a CoreTongzxx record from a JSON
 * body, and the other marks one record as read by its rwid. It extends the core BaseController
 * rather than BaseManagerController, and neither handler carries a ResourceCode annotation.
 */
package com.quavora.manager.controller;

import com.quavora.manager.entity.CoreTongzxx;
import com.quavora.manager.service.CoreTongzxxService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "manager/notice/")
public class CoreTongzxxController extends BaseController {

    @Autowired
    CoreTongzxxService coreTongzxxService;

    private static final Logger log = LoggerFactory.getLogger(CoreTongzxxController.class);

    @ResponseBody
    @RequestMapping(value = "addNotice",method = RequestMethod.POST)
    public RetVo addNotice(@RequestBody CoreTongzxx entity)throws Exception{
        // The created entity, as returned by addEntity, is placed in the OK response.
        return RetVo.getNewInstance(RetVo.retstate.OK, null, coreTongzxxService.addEntity(entity));
    }

    @ResponseBody
    @RequestMapping(value = "setReadNotice",method = RequestMethod.POST)
    public RetVo setReadNotice(@RequestParam("rwid")String rwid)throws Exception{
        coreTongzxxService.setReadStatus(rwid);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

}
