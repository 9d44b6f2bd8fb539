/*
 * Spring MVC endpoints under /manager/coredatasource that pass data-source queries, row posts,
 * Excel export, SQL script execution, SQL lookup and DAO checks to CoreDataSourceService. The
 * query, post and execsqlscript handlers carry @DataSourceResCode, and the others do not. Service
 * results are returned as is, except the table log lookup, which this class wraps in a RetPageVo.
 */
package com.quavora.manager.controller;

import com.alibaba.fastjson.JSON;
import com.quavora.manager.entity.CoreBiaodywrz;
import com.quavora.manager.service.CoreDataSourceService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.ExcelModel;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.common.PageParams;
import com.quavora.z1.core.security.permission.DataSourceResCode;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/manager/coredatasource")
public class CoreDataSourceController extends BaseController {
	
	@Autowired
	private CoreDataSourceService coreDataSourceService;
	
	@DataSourceResCode
	@ResponseBody
	@RequestMapping(value = "query", method = RequestMethod.POST)
	public RetPageVo query(@RequestBody Map<String, Object> params) throws Exception {
		return coreDataSourceService.query(params);    
	}
	
	/**
	 * tbbhs is bound as a list from the request parameter, and the paging fields are bound into
	 * PageParams from the same request. The log rows are wrapped with a null message.
	 */
	@ResponseBody
	@RequestMapping(value = "getDataLogByTableBh", method = RequestMethod.POST)
	public RetPageVo getDataLogByTableBh(@RequestParam("tbbhs") List<String> tbbhs , PageParams page) throws Exception {
		List<CoreBiaodywrz> ret = coreDataSourceService.getDataLogByTableBh(tbbhs , page);
		return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}
	
	@DataSourceResCode
	@ResponseBody
	@RequestMapping(value = "post", method = RequestMethod.POST)
	public RetVo post(@RequestBody List<Map<String, Object>> params) throws Exception {
		return coreDataSourceService.post(params);    
	}
	
	/**
	 * The Excel model arrives as a JSON string in the form parameter "model" and is parsed with
	 * fastjson. The service writes the file to the response itself, and flushBuffer then commits
	 * whatever is buffered. Because this void handler takes the response, no view is resolved.
	 */
	@RequestMapping(value = "export", method = RequestMethod.POST)
	public void exportuserdef(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ExcelModel model = JSON.parseObject(request.getParameter("model"),ExcelModel.class);
		coreDataSourceService.export(model,request,response);
		response.flushBuffer();
	}
	 
	@DataSourceResCode
	@ResponseBody
	@RequestMapping(value = "execsqlscript", method = RequestMethod.POST)
	public RetVo execsqlscript(@RequestBody Map<String, Object> params) throws Exception { 
		return coreDataSourceService.execSqlScript(params);
	}  
	@ResponseBody
	@RequestMapping(value = "querySqlC", method = RequestMethod.POST)
	public RetVo querySqlC(@RequestBody Map<String, Object> map) throws Exception {
		return coreDataSourceService.findSqlC(map);
	}
	
	@ResponseBody
	@RequestMapping(value = "checkdao", method = RequestMethod.POST)
	public RetVo checkDao(@RequestBody Map<String, Object> params) throws Exception {
		return coreDataSourceService.checkDao(params);
	}
}
