/*
 * Renders the model-display page, copying modelId and modelCode into request attributes and
 * turning the optional params string into a map attribute. A params value containing "[" or "{" is
 * parsed directly as JSON. Any other value is first passed through EncrptUtils.decryptByBase64 and
 * the result is then parsed. Without params, the params attribute is not set.
 */
package com.quavora.manager.controller;

import com.alibaba.fastjson.JSON;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.util.EncrptUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/manager/coremodelshow")
public class CoreDynamicActionController extends BaseController {
	
	@RequestMapping("/")
	public String main(HttpServletRequest request,
			@RequestParam(value="modelId",required=false) String modelId,
			@RequestParam(value="params",required=false) String params,
			@RequestParam(value="modelCode",required=false) String modelCode) throws Exception{
		request.setAttribute("modelId", modelId);
		request.setAttribute("modelCode", modelCode);
		if (params != null) {
			Object paramMap = null;
			if (params.contains("[") || params.contains("{")) {
				// 如果没加密则进入以下判断逻辑
				paramMap = JSON.parseObject(params, HashMap.class);
				request.setAttribute("params", paramMap);
			} else {
				String out = EncrptUtils.decryptByBase64(params);
				paramMap = JSON.parseObject(out, HashMap.class);
				request.setAttribute("params", paramMap);
			}
		}
		return "manager/coremodelshow/main_coremodelshow";
	}
	
}
