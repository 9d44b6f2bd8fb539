/*
 * Serves workflow message lists as page results through CoreMessageService. Three GET endpoints
 * return to-do, in-progress and finished lists. The finished list can be switched by a designModel
 * flag. The POST querylist endpoint merges query and body parameters and picks a service method
 * from the wfstate value. Each list is wrapped with status OK and no message.
 */
package com.quavora.manager.controller;

import com.alibaba.druid.util.StringUtils;
import com.quavora.manager.base.BaseManagerController;
import com.quavora.manager.service.CoreMessageService;
import com.quavora.manager.service.impl.CoreMessageServiceImpl;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.RetVo.retstate;
import com.quavora.z1.core.workflow.service.WorkFlowServiceImpl;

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
@RequestMapping("/manager/coremessage")
public class CoreMessageController extends BaseManagerController {
	@Autowired
	private CoreMessageService coreMessageService;
	@Autowired
	private WorkFlowServiceImpl workFlowServiceImpl;

	@ResponseBody
	@RequestMapping(value = "query", method = RequestMethod.GET)
	public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
		// The request parameters are accepted but not passed to the service.
		List<Map<String,Object>> listMap = coreMessageService.findDaib();
		return RetPageVo.getNewInstance(retstate.OK, null, listMap);
	}
	
	@ResponseBody
	@RequestMapping(value = "queryproceing", method = RequestMethod.GET)
	public RetPageVo queryProceing(@RequestParam Map<String, Object> params) throws Exception {
		List<Map<String,Object>> listMap = coreMessageService.findProcessIng();		
		return RetPageVo.getNewInstance(retstate.OK, null, listMap);
	}
	
	@ResponseBody
	@RequestMapping(value = "queryfinish", method = RequestMethod.GET)
	public RetPageVo queryfinish(@RequestParam Map<String, Object> params) throws Exception {
		// A missing designModel becomes false; otherwise its text is parsed, so only "true" in any
		// case gives true.
		Boolean designModel = Boolean.parseBoolean(
				String.valueOf(params.get("designModel") == null ? false : params.get("designModel")));
		List<Map<String,Object>> listMap = coreMessageService.findfinish(designModel);
		return RetPageVo.getNewInstance(retstate.OK, null, listMap);
	}

	/**
	* @Description 按流程状态查询消息列表
	* @Param [params, bodyParams, request]
	* @return com.quavora.z1.core.base.RetPageVo
	**/
	@ResponseBody
	@RequestMapping(value = "querylist", method = RequestMethod.POST)
	public RetPageVo querylist(@RequestParam Map<String, Object> params,@RequestBody(required=false) Map<String,Object> bodyParams,
			HttpServletRequest request) {
		//post body中的参数优先,合并参数
		if(bodyParams != null && params != null) {
			// putAll overwrites keys with the same name, so a value in the body replaces the one
			// from the query string.
			params.putAll(bodyParams);
		}
		String wfstate = (String) params.get("wfstate");

		Map<String, String[]> parameterMap = request.getParameterMap();
		System.out.println(parameterMap);
		// This isEmpty checks only for null or the empty string, so a whitespace-only wfstate is
		// accepted.
		if (StringUtils.isEmpty(wfstate)) {
			return RetPageVo.getNewInstance(retstate.ERROR, "wfstate 参数不允许为空", null);
		}

		List<CoreMessageServiceImpl.FindProcessVo> lst = null;

		// Matching ignores case; daicl, chulz, yicl and copyto each select one service list, and
		// any other value leaves lst null and still returns OK.
		if ("daicl".equalsIgnoreCase(wfstate)) {
			lst = coreMessageService.findDaibList(params);
		}else if("chulz".equalsIgnoreCase(wfstate)) {

			lst = coreMessageService.findProcessIngList(params);
		}else if("yicl".equalsIgnoreCase(wfstate)) {

			lst = coreMessageService.findFinishList(params);
		}else if("copyto".equalsIgnoreCase(wfstate)) {

			lst = coreMessageService.findCopytoList(params);
		}
		return RetPageVo.getNewInstance(retstate.OK, null, lst);
	}

}
