/*
 * Exposes HTTP endpoints under "baidu" that return a Baidu access token, either reused or freshly
 * fetched, and accept multipart file uploads. Each handler wraps its result in a RetVo with OK
 * state and a null message. Token work is delegated to the injected BaiduService. Uploads go
 * through commonsUploadEx, inherited from BaseController, into a directory named after the current
 * date.
 */
package com.quavora.baidu.controller;

import com.quavora.baidu.service.BaiduService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.UploadFileVo;
import com.quavora.z1.core.util.DateUtils;
import com.quavora.z1.core.util.FileUitls;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("baidu")
public class CoreBaiduController extends BaseController{

	@Autowired
	BaiduService baiduService;
	
	@ResponseBody
    @RequestMapping("getAccessToken")
    public RetVo getAccessToken(HttpServletRequest request) {
		// Returns the stored token when one is present, otherwise the service fetches one; an
		// exception thrown by the service propagates out of the handler rather than becoming a
		// non-OK RetVo.
		return RetVo.getNewInstance(RetVo.retstate.OK, null, baiduService.getAccessToken());
    }
	
	@ResponseBody
    @RequestMapping("refreshAccessToken")
    public RetVo refreshAccessToken(HttpServletRequest request) {
		// The service blanks its stored token first, so every call here costs one request to the
		// token endpoint.
		return RetVo.getNewInstance(RetVo.retstate.OK, null, baiduService.refreshAccessToken());
    }
	
	
	/**
     * 上传文件到按日期划分的百度目录
     * @param request
     * @param response
     * @return 上传的文件信息
     * @throws Exception 
     */
    @ResponseBody
    @RequestMapping(value = "upload", method = RequestMethod.POST)
    public RetVo upload(HttpServletRequest request, HttpServletResponse response) throws Exception{
    	//上传目录
		String catlog = "filesres" + FileUitls.SEPARATOR + "baidu" + FileUitls.SEPARATOR + new DateUtils().formatDate(new Date(), "yyyy-MM-dd");
        // Files land under the relative upload root plus filesres/baidu/ and a yyyy-MM-dd folder,
        // so uploads from different days go to separate folders.
        List<UploadFileVo> ret = commonsUploadEx(FileUitls.getRelativeUploadPath(), catlog, request, response);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }
}
