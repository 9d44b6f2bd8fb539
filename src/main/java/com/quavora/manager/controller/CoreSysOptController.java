/*
 * Manages system options for the settings screen. It renders the page and lists options, updates
 * an option, and looks up options and their xtypec values by organisation and option id. It also
 * uploads a file for an option, returning the stored file name, and reads or removes the theme.
 * Every data call goes to CoreSysOptService, and the upload uses the inherited commonsUploadEx
 * helper. Four handlers carry the same ResourceCode id: the page, modify, upload and theme
 * removal.
 */
package com.quavora.manager.controller;

import com.quavora.manager.base.BaseManagerController;
import com.quavora.manager.entity.CoreSysOpt;
import com.quavora.manager.service.CoreSysOptService;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.UploadFileVo;
import com.quavora.z1.core.security.permission.ResourceCode;
import com.quavora.z1.core.util.FileUitls;

import java.util.HashMap;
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

/**
 * 系统配置
 * 
 *
 */
@Controller
@RequestMapping("manager/coresysopt")
public class CoreSysOptController extends BaseManagerController {

	@Autowired
	CoreSysOptService coreSysOptService;


	/**
	 * The same resource id appears on modify, uploadFile and removetheme. query, querybyid, the
	 * two xtypec lookups and querytheme carry no ResourceCode.
	 */
	@ResourceCode(resId="BFE6B6BCF762402DA4321E21804E0BD1")
	@RequestMapping(value = "/", method = RequestMethod.GET)
	public String main(HttpServletRequest request) {
	    return "manager/coresysopt/main_coresysopt";
	}

	@ResponseBody
	@RequestMapping(value = "query", method = RequestMethod.POST)
	public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
		List<CoreSysOpt> ret = coreSysOptService.findList(params);
		return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}

	@ResourceCode(resId="BFE6B6BCF762402DA4321E21804E0BD1")
	@ResponseBody
	@RequestMapping(value = "modify", method = RequestMethod.POST)
	public RetVo modify(@RequestBody CoreSysOpt opt) throws Exception {
		coreSysOptService.modify(opt);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}

	@ResponseBody
	@RequestMapping(value = "querybyid", method = RequestMethod.POST)
	public RetVo querybyid(@RequestParam("optid") String optid
			,@RequestParam(value = "orgid",required = false)String orgid) throws Exception {
		// orgid is optional and may reach findbyid as null. The service takes orgid first, which
		// is the reverse of the request parameter order.
		return RetVo.getNewInstance(RetVo.retstate.OK, null, coreSysOptService.findbyid(orgid, optid));
	}
	
	@ResourceCode(resId="BFE6B6BCF762402DA4321E21804E0BD1")
    @ResponseBody
    @RequestMapping(value = "uploadfile", method = RequestMethod.POST)
    public RetVo uploadFile(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Files go under the relative upload root, in the fixed sysopt catalog below it.
        String rootDir = FileUitls.getRelativeUploadPath();
        String rootDirCatalog = "static/filesres/sysopt"; 
        
        List<UploadFileVo> commonsUploadEx = commonsUploadEx(rootDir,rootDirCatalog,request,response);
        // Only the first uploaded file's new name is returned, under the key "value". Any further
        // files in the same request are not reported back.
        if(null != commonsUploadEx && commonsUploadEx.size() > 0) {
            Map<String,String> map = new HashMap<String,String>(16);
            map.put("value", commonsUploadEx.get(0).getNewFileName());
            return RetVo.getNewInstance(RetVo.retstate.OK, "上传成功", map);
        }else {
            // Both a null result and an empty list from commonsUploadEx end up here as an ERROR
            // response.
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "文件上传失败", null);
        }
    }
	
    @SuppressWarnings("rawtypes")
    @ResponseBody
    @RequestMapping(value = "queryxtypec", method = RequestMethod.GET)
    public RetVo queryxtypec(@RequestParam Map<String, Object> params) throws Exception {
        // orgid and optid come from the query string. Either one is passed as null when it is
        // absent.
        String ret = coreSysOptService.findXtypecByRwid((String)params.get("orgid"), (String)params.get("optid"));
        return RetVo.getNewInstance(RetVo.retstate.OK, null,ret);
    }
    
    @SuppressWarnings("rawtypes")
    @ResponseBody
    @RequestMapping(value = "queryRealxtypec", method = RequestMethod.GET)
    public RetVo queryRealxtypec(@RequestParam Map<String, Object> params) throws Exception {
        // Same inputs as queryxtypec, but the value comes from findRealXtypecByRwid.
        String ret = coreSysOptService.findRealXtypecByRwid((String)params.get("orgid"), (String)params.get("optid"));
        return RetVo.getNewInstance(RetVo.retstate.OK, null,ret);
    }
    
    @ResponseBody
    @RequestMapping(value = "querytheme", method = RequestMethod.POST)
    public RetVo querytheme() throws Exception {
        String theme = coreSysOptService.findTheme();
        return RetVo.getNewInstance(RetVo.retstate.OK, null, theme);
    }
    
    @ResourceCode(resId="BFE6B6BCF762402DA4321E21804E0BD1")
    @ResponseBody
    @RequestMapping(value = "removetheme", method = RequestMethod.POST)
    public RetVo removetheme(@RequestBody Map<String, Object> params) throws Exception {
        // The whole JSON body goes to removetheme, and the response is OK with no data once the
        // call returns without throwing.
        coreSysOptService.removetheme(params);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }
}
