/*
 * Serves the resource-level page and two JSON endpoints through CoreRightResLevelService. The page
 * and both endpoints carry the same resource code. One endpoint passes form parameters to the
 * service as a filter and returns the list. The other takes a JSON array and adds every entry in
 * one service call.
 */
package com.quavora.manager.controller;

import com.quavora.manager.entity.CoreRightResLevel;
import com.quavora.manager.service.CoreRightResLevelService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.RetVo.retstate;
import com.quavora.z1.core.security.permission.ResourceCode;

import java.util.ArrayList;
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
@RequestMapping("/manager/corerightreslevel")
public class CoreRightResLevelController extends BaseController{
	
	@Autowired
	private CoreRightResLevelService coreRightResLevelService;

	@ResourceCode(resId="AEA7A0EDBC5C41F69C049F8C54F4CFE2")
	@RequestMapping(value = {"/"}, method = {RequestMethod.GET})
    public String index(HttpServletRequest request) {
        return "manager/corerightreslevel/main_corerightreslevel";
    }
    
    /**
     * 按条件查询
     * @param map
     * @return
     * @throws Exception
     */
	@ResourceCode(resId="AEA7A0EDBC5C41F69C049F8C54F4CFE2")
	@ResponseBody
    @RequestMapping(value={"query"}, method ={RequestMethod.POST})
    public RetVo query(@RequestParam Map<String, Object> map) throws Exception {
        // Form parameters go to the service unchanged, and the list comes back with no message.
        return RetVo.getNewInstance(retstate.OK, null, coreRightResLevelService.findList(map));
    }
    
    /**
     * 新增
     * @param dataList
     * @return 
     * @throws Exception
     */
	@ResourceCode(resId="AEA7A0EDBC5C41F69C049F8C54F4CFE2")
	@ResponseBody
    @RequestMapping(value={"add"}, method ={RequestMethod.POST})
    public RetVo add(@RequestBody ArrayList<CoreRightResLevel> dataList) throws Exception {
    	// The whole list is handed over in one call; the response has no data, so the client must
    	// query again to see the stored rows.
    	coreRightResLevelService.addEntityList(dataList);
		return RetVo.getNewInstance(retstate.OK, null, null);
    }
}
