/*
 * Serves the large-screen display pages and their JSON data endpoints. Page handlers return view
 * names and pass the RWID, and for preview the content and OBJNAME, on as request attributes. Data
 * handlers pass request parameters or bodies to CoreLargeScreenService and wrap the result in
 * RetVo or RetPageVo. A screen's record is handled through /add, /modify, /remove and /querybyid.
 * Its content is read and saved on its own through /content/query and /content/modify, keyed by
 * the RWID parameter.
 */
package com.quavora.manager.controller;

import com.google.common.base.Splitter;
import com.quavora.manager.entity.CoreLargeScreen;
import com.quavora.manager.service.CoreLargeScreenService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.RetVo.retstate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 大屏展示Controller
 *
 */
@Controller
@RequestMapping(value = "/manager/largescreen")
public class CoreLargeScreenController extends BaseController {
	//日志记录
	private static final Logger logger = LoggerFactory.getLogger(CoreLargeScreenController.class);

	/**
	 * Spring injects this service, and every data endpoint delegates to it.
	 */
	@Autowired
	private CoreLargeScreenService coreLargeScreenService;

	/**
	 * 大屏展示
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/", method = { RequestMethod.GET, RequestMethod.POST })
	public String main(HttpServletRequest request) {
		// Only returns the list page view; the page loads its rows afterwards through /query.
		return "manager/corelargescreen/main_largescreen";
	}
	
	/**
	 * 大屏展示查询
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/query", method = RequestMethod.POST)
	@ResponseBody
	public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
		// The form parameters go to the service unchanged as the filter, and the whole list is
		// wrapped as a page result with status OK.
		List<CoreLargeScreen> list = coreLargeScreenService.findList(params);
		return RetPageVo.getNewInstance(retstate.OK, "查询成功", list);
	}

	/**
	 * 大屏展示新增
	 * 
	 * @param entity
	 * @return
	 */
	@RequestMapping(value = "/add", method = RequestMethod.PUT)
	@ResponseBody
	public RetVo add(@RequestBody CoreLargeScreen entity) throws Exception {
		// Responds with the entity returned by the service rather than the request body, so any
		// fields the service fills in reach the client.
		CoreLargeScreen coreLargeScreen = coreLargeScreenService.addEntity(entity);
		return RetVo.getNewInstance(retstate.OK, "新增成功", coreLargeScreen);
	}

	/**
	 * 大屏展示修改
	 * 
	 * @param entity
	 * @return
	 */
	@RequestMapping(value = "/modify", method = RequestMethod.POST)
	@ResponseBody
	public RetVo modify(@RequestBody CoreLargeScreen entity) throws Exception {
		// The response echoes the submitted entity, not a reloaded copy, so it shows only what the
		// client sent.
		coreLargeScreenService.modify(entity);
		return RetVo.getNewInstance(retstate.OK, "修改成功", entity);
	}

	/**
	 * 大屏展示删除
	 * 
	 * @param params
	 * @return
	 */
	@RequestMapping(value = "/remove", method = RequestMethod.DELETE)
	@ResponseBody
	public RetVo remove(@RequestBody Map<String, String> params) throws Exception {
		String ids = params.get("ids");
		// A missing, empty or whitespace-only ids value returns ERROR without calling the service.
		if (StringUtils.isBlank(ids)) {
			logger.error("删除记录失败：ids不能为空");
			return RetVo.getNewInstance(retstate.ERROR, "请选择需要删除的数据", null);
		}

		// Splits a comma list, trims each part and drops empty ones, so " a, ,b, " becomes [a, b].
		List<String> rwids = Splitter.on(",").trimResults().omitEmptyStrings().splitToList(ids);
		// The count is only logged; the response is OK whatever number of rows was removed.
		int count = coreLargeScreenService.removeByIds(rwids);

		logger.info("删除记录数：count = {}, ids = {}", count, ids);
		return RetVo.getNewInstance(retstate.OK, "删除成功", null);
	}
	
	/**
     * 通过rwid查询大屏配置
     * 
     * @param params
     * @return
     */
	@RequestMapping(value = "/querybyid", method = RequestMethod.GET)
	@ResponseBody
	public RetVo queryById(@RequestParam Map<String, String> params) throws Exception {
		String rwid = params.get("RWID");
		// Blank RWID is rejected with ERROR before any lookup.
		if (StringUtils.isBlank(rwid)) {
			return RetVo.getNewInstance(retstate.ERROR, "RWID不能为空", null);
		}

		CoreLargeScreen entity = coreLargeScreenService.findEntityById(rwid);
		return RetVo.getNewInstance(retstate.OK, "查询成功", entity);
	}
	
	/**
	 * 查询大屏展示内容
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/content/query", method = RequestMethod.GET)
	@ResponseBody
	public RetVo queryLargeScreenContent(@RequestParam Map<String, String> params) throws Exception {
		String rwid = params.get("RWID");		
		// The RWID is passed through without a blank check, and the service's content string
		// becomes the response data.
		String content = coreLargeScreenService.findLargeScreenContentById(rwid);

		return RetVo.getNewInstance(retstate.OK, "查询成功", content);
	}
	
	/**
	 * 修改大屏展示内容
	 * 
	 * @param params
	 * @return
	 */
	@RequestMapping(value = "/content/modify", method = RequestMethod.POST)
	@ResponseBody
	public RetVo modifyLargeScreenContent(@RequestBody Map<String, Object> params) throws Exception {
		String rwid = (String) params.get("RWID");
		// The RWID must be a String in the JSON body; the cast fails if the client sends another
		// type.
		if (StringUtils.isBlank(rwid)) {
			return RetVo.getNewInstance(retstate.ERROR, "保存失败：RWID不能为空", null);
		}
		
		// The whole body map goes to the service, so fields other than RWID are handed over as
		// they are.
		int count = coreLargeScreenService.modifyLargeScreenContentById(params);
		logger.info("更新大屏展示内容：rwid = {}, count = {}", rwid, count);
		
		return RetVo.getNewInstance(retstate.OK, "修改成功", null);
	}
	
	/**
	 * 大屏设计
	 * 
	 * @param params
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/design", method = { RequestMethod.GET, RequestMethod.POST })
	public String design(@RequestParam Map<String, Object> params, HttpServletRequest request) throws Exception {
		String rwid = (String) params.get("RWID");
		
		// Only the RWID is placed in this map; the design view reads it under the largescreen
		// attribute.
		Map<String, String> map = new HashMap<String, String>(8);
		map.put("RWID", rwid);
		
		// The RWID may be null if the parameter was not sent; the view then receives a map with a
		// null value.
		request.setAttribute("largescreen", map);
		return "manager/corelargescreen/largescreen_design";
	}
	
	/**
	 * 大屏预览
	 *
	 * @param params
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/preview", method = { RequestMethod.GET, RequestMethod.POST })
	public String preview(@RequestParam Map<String, Object> params, HttpServletRequest request) throws Exception {
		String rwid = (String) params.get("RWID");
		String lsContent = (String) params.get("LS_CONTENT");
		String objname = (String) params.get("OBJNAME");

		// All three values are copied straight from the request parameters, and any that were
		// absent are set as null attributes.
		request.setAttribute("RWID", rwid);
		request.setAttribute("LS_CONTENT", lsContent);
		request.setAttribute("OBJNAME", objname);

		return "manager/corelargescreen/largescreen";
	}
}
