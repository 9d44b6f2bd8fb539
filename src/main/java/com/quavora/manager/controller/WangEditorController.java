/*
 * Handles file uploads from the wangEditor rich-text editor. upload places files under a per-day
 * folder and saves them through the inherited commonsUploadEx, returning the resulting
 * UploadFileVo list. getfileInputStream is a separate helper that returns the stream of the first
 * uploaded file and appends its extension to a caller's builder.
 */
package com.quavora.manager.controller;

import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.UploadFileVo;
import com.quavora.z1.core.util.DateUtils;
import com.quavora.z1.core.util.FileUitls;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Controller
@RequestMapping(value = "/manager/wangeditor")
public class WangEditorController extends BaseController {

    /**
     * wangEditor文件上传
     *
     * @param params
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "upload", method = RequestMethod.POST)
    public RetVo upload(@RequestParam Map<String, Object> params,
                        HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The folder is filesres/wangeditor/ followed by the current date as yyyy-MM-dd, so all
        // uploads from one day share a directory.
        String catlog = "filesres" + FileUitls.SEPARATOR + "wangeditor" + FileUitls.SEPARATOR + new DateUtils().formatDate(new Date(), "yyyy-MM-dd");
        // Storage is resolved against the relative upload path, and the request's files are read
        // by commonsUploadEx itself.
        List<UploadFileVo> ret = commonsUploadEx(FileUitls.getRelativeUploadPath(), catlog, request, response);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    /**
     * 根据HttpServletRequest扩展MultipartHttpServletRequest实现文件后缀获取
     *
     * @param request
     * @param response
     * @param suffix
     * @return
     * @throws IOException
     */
    protected InputStream getfileInputStream(HttpServletRequest request, HttpServletResponse response, StringBuilder suffix) throws IOException {
        // The resolver is built on every call only to test whether the request is multipart.
        CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(
                request.getSession().getServletContext());
        //判断当前request是否是MultipartHttpServletRequest，
        //因为使用CommonsMultipartFile上传文件的时候request会被包装成MultipartHttpServletRequest
        if (multipartResolver.isMultipart(request)) {
            // The cast assumes the request has already been wrapped as a
            // MultipartHttpServletRequest; a plain request would throw ClassCastException here.
            MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
            Iterator<String> iterator = multiRequest.getFileNames();
            // Returns at the first non-null file, and any later files in the request are ignored.
            while (iterator.hasNext()) {
                MultipartFile multiFile = multiRequest.getFile(iterator.next());
                if (multiFile != null) {
                    String fileName = multiFile.getOriginalFilename(); // words.doc
                    if (fileName.contains(".")) {
                        // Appends from the last dot, so "report.final.doc" adds ".doc" to the
                        // caller's builder; a name without a dot leaves the builder unchanged.
                        suffix.append(fileName.substring(fileName.lastIndexOf(".")));
                    }
                    return multiFile.getInputStream();
                }
            }
        }
        // Null means the request was not multipart or carried no file, and callers must check for
        // it.
        return null;
    }

}
