/*
 * Serves the file-resource management page and its JSON endpoints: modify, add, delete by
 * comma-separated ids, list query, upload into a folder under static/filesres, and Excel export of
 * a query result. Each handler passes its input to CoreFileResService, or for upload to the
 * inherited commonsUploadEx, and wraps the outcome in a RetVo or RetPageVo, with no state kept
 * between calls. The only checks made here are a non-blank id list on delete and a directory test
 * that keeps uploads under static/filesres. Every endpoint carries the same @ResourceCode id.
 */
package com.quavora.manager.controller;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Splitter;
import com.quavora.manager.base.BaseManagerController;
import com.quavora.manager.entity.CoreFileRes;
import com.quavora.manager.service.CoreFileResService;
import com.quavora.z1.core.base.ExcelModel;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.UploadFileVo;
import com.quavora.z1.core.excel.ExcelService;
import com.quavora.z1.core.security.permission.ResourceCode;
import com.quavora.z1.core.util.FileUitls;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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

@Controller
@RequestMapping("/manager/corefilesres")
public class CoreFileResController extends BaseManagerController {
    private static final Logger logger = LoggerFactory.getLogger(CoreFileResController.class);
    @Autowired
    CoreFileResService coreFilesResService;
    @Autowired
    ExcelService excelService;

    @ResourceCode(resId = "9F8CE7CC179046E19B7A2CE4B4E8FF77")
    @RequestMapping(value = "/", method = RequestMethod.GET)
    public String index(HttpServletRequest request) {
        return "manager/corefilesres/main_corefilesres";
    }

    @ResourceCode(resId = "9F8CE7CC179046E19B7A2CE4B4E8FF77")
    @ResponseBody
    @RequestMapping(value = "modify", method = RequestMethod.POST)
    public RetVo update(@RequestBody CoreFileRes table) throws Exception {
        coreFilesResService.modify(table);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }


    @ResourceCode(resId = "9F8CE7CC179046E19B7A2CE4B4E8FF77")
    @ResponseBody
    @RequestMapping(value = "add", method = RequestMethod.PUT)
    public RetVo add(@RequestBody CoreFileRes table) throws Exception {
        // The object returned by addEntity, not the request body, is sent back, so the client
        // receives whatever the service produced for the insert.
        CoreFileRes ret = coreFilesResService.addEntity(table);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResourceCode(resId = "9F8CE7CC179046E19B7A2CE4B4E8FF77")
    @ResponseBody
    @RequestMapping(value = "remove", method = RequestMethod.DELETE)
    public RetVo delete(@RequestBody Map<String, Object> params) throws Exception {
        // The cast expects ids as a JSON string; a number or array under that key throws
        // ClassCastException.
        String ids = (String) params.get("ids");
        if (StringUtils.isBlank(ids)) {
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "删除失败：请选择需要删除的资源文件", null);
        }
        // Splits on commas, trimming and dropping empties, so "a, ,b," gives [a, b]; a value like
        // ",," passes the blank check but yields an empty list for removeByIds.
        List<String> rwids = Splitter.on(",").trimResults().omitEmptyStrings().splitToList(ids);
        int count = coreFilesResService.removeByIds(rwids);
        // count is only logged; the reply is the same success message even when it is 0.
        logger.info("删除文件资源：ids = {},count = {}", ids, count);

        return RetVo.getNewInstance(RetVo.retstate.OK, "删除成功", null);
    }

    @ResourceCode(resId = "9F8CE7CC179046E19B7A2CE4B4E8FF77")
    @ResponseBody
    @RequestMapping(value = "query", method = RequestMethod.POST)
    public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
        List<CoreFileRes> ret = coreFilesResService.findList(params);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResourceCode(resId = "9F8CE7CC179046E19B7A2CE4B4E8FF77")
    @ResponseBody
    @RequestMapping(value = "upload", method = RequestMethod.POST)
    public RetVo upload(@RequestParam Map<String, Object> params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // catlog is read from the raw request rather than from params and is optional.
        String catlog = request.getParameter("catlog");
        if (catlog != null) {
            // Resolving and then normalizing collapses dot segments: "img/2" stays inside as
            // static/filesres/img/2, while "../x" becomes static/x and fails the prefix test.
            // Path.startsWith compares whole name elements, not characters.
            Path basePath = Paths.get("static", "filesres").normalize();
            Path targetPath = basePath.resolve(catlog).normalize();
            if (!targetPath.startsWith(basePath)) {
                return RetVo.getNewInstance(RetVo.retstate.ERROR, "上传失败：目录不正确", null);
            }
        }
        // The folder string is rebuilt with FileUitls.SEPARATOR from the checked value; a null
        // catlog falls back to static/filesres itself.
        catlog = catlog != null ? "static" + FileUitls.SEPARATOR + "filesres" + FileUitls.SEPARATOR + catlog : "static" + FileUitls.SEPARATOR + "filesres";
        // Saving the files and building the UploadFileVo list happen in the inherited
        // commonsUploadEx, under the root from FileUitls.getRelativeUploadPath().
        List<UploadFileVo> ret = commonsUploadEx(FileUitls.getRelativeUploadPath(), catlog, request, response);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    /**
     * 导出所有符合搜索条件数据
     */
    @ResourceCode(resId = "9F8CE7CC179046E19B7A2CE4B4E8FF77")
    @ResponseBody
    @RequestMapping(value = "queryexport", method = RequestMethod.POST)
    public void queryexport(@RequestParam Map<String,Object>params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // One params map feeds both the search and the export settings, so the model key travels
        // alongside the search filters.
        List<CoreFileRes> ret = coreFilesResService.findList(params);
        // model must hold JSON for ExcelModel; if it is absent, toString on null throws
        // NullPointerException before anything is written.
        ExcelModel model = JSON.parseObject(params.get("model").toString(), ExcelModel.class);
        model.setList(ret);
        // ExcelService writes the workbook straight to the response, so the method returns void.
        excelService.executeExportUserDef(model,request,response);

    }
}
