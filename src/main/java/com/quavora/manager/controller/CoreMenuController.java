/*
 * Manages menu resources through CoreResService. It lists menus for an org, modifies a menu and
 * returns the reloaded row, adds a menu, and deletes several menus in one request. Deletion pairs
 * comma-separated RWID, ORGID and OBJNAME lists by position. SELORGID and FUNCTIONID_ZLFW from the
 * body apply to every record deleted.
 */
package com.quavora.manager.controller;

import com.google.common.base.Splitter;
import com.google.common.collect.Maps;
import com.quavora.admin.entity.CoreRes;
import com.quavora.admin.service.CoreResService;
import com.quavora.z1.core.annotation.Idempotent;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.RetVo.retstate;
import com.quavora.z1.core.security.permission.ResourceCode;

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

@Controller
@RequestMapping("manager/coremenu")
public class CoreMenuController {
	@Autowired
	private CoreResService coreResService;

	/**
	 * The same resource id is attached to the page and to the modify, delete and add endpoints.
	 */
	@ResourceCode(resId="8B3E065550624EE798258B73D13A7C5F")
	@RequestMapping(value = "/",method = RequestMethod.GET)
	public String main(HttpServletRequest request) {
		return "manager/coremenu/main_coremenu";
	}
	@Idempotent
	@ResponseBody
	@RequestMapping(value={"query"}, method ={RequestMethod.POST})
	public RetVo query(@RequestParam Map<String, Object> map) {
		String orgidName = "orgid";
		// When the org id is missing or blank, a fixed org id is put into the map as the default
		// filter.
		if (StringUtils.isBlank((String)map.get(orgidName))){
			map.put("orgid", "9C876276D8884BFF94DF343E2A4EED7D");
		}
		return RetVo.getNewInstance(retstate.OK, "",coreResService.findMenuData(map));
	}
	
	@ResourceCode(resId="8B3E065550624EE798258B73D13A7C5F")
	@ResponseBody
	@RequestMapping(value={"modify"}, method ={RequestMethod.POST})
	public RetVo modifyMenuData(@RequestBody CoreRes coreres) throws Exception {
		// After saving, the menu is read back by RWID alone, so the response reflects what the
		// service stored.
		coreResService.modify(coreres);
		Map<String, Object> map = Maps.newHashMap();
		map.put("RWID", coreres.getRWID());
		List<CoreRes> menus = coreResService.findMenuData(map);
		// The first matching row is returned; if nothing matches, the result is still OK with null
		// data.
		if(menus.size() > 0) 
			return RetVo.getNewInstance(retstate.OK, "", menus.get(0));
		else 
			return RetVo.getNewInstance(retstate.OK, "", null);
	}
	
	@ResourceCode(resId="8B3E065550624EE798258B73D13A7C5F")
	@ResponseBody
	@RequestMapping(value={"del"}, method ={RequestMethod.DELETE})
	public RetVo del(@RequestBody Map<String, String> map) throws Exception {
		int i =0;
		String rwids = map.get("RWID");
		String orgids = map.get("ORGID");	
		String selorgid = map.get("SELORGID");
		String functionid = map.get("FUNCTIONID_ZLFW");
		String objnames = map.get("OBJNAME");
		// Empty RWID parts are dropped, but ORGID and OBJNAME keep empty parts so their positions
		// stay aligned with what the client sent.
		List<String> listrwids = Splitter.on(",").trimResults().omitEmptyStrings().splitToList(rwids);
		List<String> listorgids = Splitter.on(",").trimResults().splitToList(orgids);
		List<String> listobjnames = Splitter.on(",").trimResults().splitToList(objnames);
		// Position i pairs the lists: for RWID "A,B" and ORGID "o1", A gets o1 and B gets null
		// because that list is shorter.
		for(String rwid : listrwids) {
			CoreRes coreres = new CoreRes();
			coreres.setRWID(rwid);
			coreres.setORGID(i < listorgids.size() ? listorgids.get(i) : null);
			coreres.setSELORGID(selorgid);
			coreres.setOBJNAME(i < listobjnames.size() ? listobjnames.get(i) : null);
			coreres.setFUNCTIONID_ZLFW(functionid);
			// Each record is removed in its own call; a failure stops the loop, and records
			// already removed stay removed.
			coreResService.removeById(coreres);
			i+=1;
		}	
		return RetVo.getNewInstance(retstate.OK, "",null);
	}
	
	@ResourceCode(resId="8B3E065550624EE798258B73D13A7C5F")
	@ResponseBody
	@RequestMapping(value={"add"}, method ={RequestMethod.POST})
	public RetVo add(@RequestBody CoreRes coreRes) throws Exception {
	    CoreRes ret = coreResService.addEntity(coreRes);
	    // Both branches report OK; only the data differs, depending on whether the service
	    // returned an entity.
	    if(ret!=null) {
		return RetVo.getNewInstance(retstate.OK, "", ret);
	    }else {
		return RetVo.getNewInstance(retstate.OK, "",null);			
	    }
	}
}
