/*
 * Renders the server monitoring page and returns two lists from CoreServerService as JSON: one
 * from findList and one from findDiscList.
 */
package com.quavora.manager.controller;

import com.quavora.manager.service.CoreServerService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/manager/server")
public class CoreServerController extends BaseController {
	
	@Autowired
	CoreServerService coreServerService;
	
	@RequestMapping(value = "/", method = RequestMethod.GET)
	public String index() {
	    return "manager/server/main_server";
	}

	@ResponseBody
	@RequestMapping(value = "/query", method = RequestMethod.POST)
	public RetVo query() throws Exception {
		// The list from findList is wrapped in an OK response with a null message, and the client
		// receives it as is.
		return RetVo.getNewInstance(RetVo.retstate.OK, null, coreServerService.findList());
	}
	
	@ResponseBody
    @RequestMapping(value = "/querydisc", method = RequestMethod.POST)
    public RetVo queryDisc() throws Exception {
        // Like query, but the list comes from findDiscList.
        return RetVo.getNewInstance(RetVo.retstate.OK, null, coreServerService.findDiscList());
    }
}
