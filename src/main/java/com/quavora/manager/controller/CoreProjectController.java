/*
 * Manages system or project entries stored as CoreRes records. It serves the list and show pages
 * and returns all systems, or those the current user is authorised for. It also modifies, removes
 * and adds records through CoreResService. On add, a new UUID becomes both the record id and its
 * related resource id.
 */
package com.quavora.manager.controller;

import com.quavora.admin.entity.CoreRes;
import com.quavora.admin.service.CoreResService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.RetVo.retstate;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.UtilServiceImpl;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/manager/coreproject")
public class CoreProjectController extends BaseController{
	@Autowired
	private CoreResService coreResService;

	@RequestMapping(value = "/",method = RequestMethod.GET)
	public String main(HttpServletRequest request) {
		return "manager/coreproject/main_coreproject";
	}
	
	@RequestMapping(value = "show",method = RequestMethod.GET)
	public String show(HttpServletRequest request) {
		return "manager/coreproject/main_coreprojectshow";
	}
	
	@ResponseBody
	@RequestMapping(value={"query"}, method ={RequestMethod.POST})
	public RetVo query() throws Exception {
		// Lists every system from the resource service, whatever the current user's rights.
		return RetVo.getNewInstance(retstate.OK, "",coreResService.findSystem());
	}
	
	@ResponseBody
	@RequestMapping(value={"queryshow"}, method ={RequestMethod.POST})
	public RetVo queryShow() throws Exception {
		// Takes the system list from the security service held by Context, so the result depends
		// on the signed-in user.
		return RetVo.getNewInstance(retstate.OK, "",Context.getInstance().securityService.getsysAuth());
	}
	
	@ResponseBody
	@RequestMapping(value={"modify"}, method ={RequestMethod.POST})
	public RetVo modifyMenuData(@RequestBody CoreRes coreres) throws Exception {
		coreResService.modify(coreres);
		return RetVo.getNewInstance(retstate.OK, "", coreres);
	}
	
	@ResponseBody
	@RequestMapping(value={"remove"}, method ={RequestMethod.DELETE})
	public RetVo del(@RequestBody CoreRes coreres) throws Exception {
		// The whole body is passed as the entity, so the service decides which fields identify the
		// record.
		coreResService.removeById(coreres);
		return RetVo.getNewInstance(retstate.OK, "",null);
	}
	
	@ResponseBody
	@RequestMapping(value={"add"}, method ={RequestMethod.POST})
	public RetVo add(@RequestBody CoreRes coreRes) throws Exception {
		// One UUID serves as both RWID and RELE_RES_ID, making the new entry refer to itself.
		String rwid = UtilServiceImpl.getUUID();
		coreRes.setRWID(rwid);
		coreRes.setRELE_RES_ID(rwid);
		coreResService.addEntity(coreRes);
		// Returns the request object, which now carries the generated id, instead of the service's
		// result.
		return RetVo.getNewInstance(retstate.OK, "", coreRes);
	}
}
