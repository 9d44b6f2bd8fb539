/*
 * Exposes HTTP endpoints under /manager/coretables that maintain table-model records and move them
 * between the model store, the live database and zip files. Most handlers hand the request body or
 * parameters to CoreTablesService and wrap the result in an OK RetVo, letting exceptions
 * propagate. exportModel instead catches every failure and writes an ERROR RetVo with HTTP 200, as
 * JSON or as plain text for IE. Both export handlers stream a zip built in the upload temp
 * directory as an attachment named model.zip, and they can set a short-lived cookie keyed by the
 * _downloadid parameter. Every endpoint carries the same ResourceCode resource id.
 */
package com.quavora.manager.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.quavora.manager.base.BaseManagerController;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.entity.CoreTablesColumn;
import com.quavora.manager.mapper.CoreTablesMapper;
import com.quavora.manager.service.CoreDbService;
import com.quavora.manager.service.CoreTablesColumnService;
import com.quavora.manager.service.CoreTablesService;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.UploadFileVo;
import com.quavora.z1.core.security.permission.ResourceCode;
import com.quavora.z1.core.util.CookieUtil;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/manager/coretables")
public class CoreTablesController  extends BaseManagerController {
    /**
     * Used directly only by exportModel, to look up a table's display name for its error message.
     */
    @Autowired
    CoreTablesMapper coreTablesMapper;
    @Autowired
    private CoreTablesService coreTableService;
    @Autowired
    private CoreDbService coreDbService;
    @Autowired
    private CoreTablesColumnService coreTablesColumnService;

    @ResourceCode(resId = "27CF09EEC3694AED9DA756E573337E8B")
    @RequestMapping(value = "/", method = RequestMethod.GET)
    public String index(HttpServletRequest request) {
        return "manager/coretables/main_coretables";
    }

    @ResourceCode(resId = "27CF09EEC3694AED9DA756E573337E8B")
    @ResponseBody
    @RequestMapping(value = "modify", method = RequestMethod.POST)
    public RetVo modify(@RequestBody CoreTables table) throws Exception {
        coreTableService.modify(table);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    @ResourceCode(resId = "27CF09EEC3694AED9DA756E573337E8B")
    @ResponseBody
    @RequestMapping(value = "add", method = RequestMethod.PUT)
    public RetVo add(@RequestBody CoreTables table) throws Exception {
        CoreTables ret = coreTableService.addEntity(table);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResourceCode(resId = "27CF09EEC3694AED9DA756E573337E8B")
    @ResponseBody
    @RequestMapping(value = "remove", method = RequestMethod.DELETE)
    public RetVo remove(@RequestBody Map<String, Object> params) throws Exception {
        // The id is cast from the parsed JSON body, so a non-string id fails with
        // ClassCastException and a missing id reaches the service as null.
        coreTableService.removeById((String) params.get("id"));
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    @ResourceCode(resId = "27CF09EEC3694AED9DA756E573337E8B")
    @ResponseBody
    @RequestMapping(value = "query", method = RequestMethod.GET)
    public RetVo query(@RequestParam Map<String, Object> params) throws Exception {
        List<CoreTables> ret = coreTableService.findList(params);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResourceCode(resId = "27CF09EEC3694AED9DA756E573337E8B")
    @ResponseBody
    @RequestMapping(value = "queryext", method = RequestMethod.POST)
    public RetVo queryExt(@RequestParam Map<String, Object> params) throws Exception {
        List<CoreTables> ret = coreTableService.findListExt(params);
        return RetVo.getNewInstance(RetVo.retstate.OK, "查询成功", ret);
    }

    @ResourceCode(resId = "27CF09EEC3694AED9DA756E573337E8B")
    @ResponseBody
    @RequestMapping(value = "modifytodb", method = RequestMethod.POST)
    public RetVo modifyToDB(@RequestBody Map<String, Object> params) throws Exception {
        // This endpoint reads the table id from the key "tbid" rather than "id".
        CoreTables ret = coreTableService.modifyToDB((String) params.get("tbid"));
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResourceCode(resId = "27CF09EEC3694AED9DA756E573337E8B")
    @RequestMapping(value = "exportmodel", method = RequestMethod.POST)
    public void exportModel(String tbids, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String downloadId = request.getParameter("_downloadid");
        PrintWriter out = null;
        InputStream is = null;
        // The content type for error bodies is chosen once here: text/plain for IE, JSON
        // otherwise. Every error path below reuses it.
        boolean isIE = WebUtils.isIEBrowser(request);
        // Starts in ERROR state; each failure path only sets its message before writing it.
        RetVo retVo = RetVo.getNewInstance(RetVo.retstate.ERROR, null, null);
        try {
            if (StringUtils.isBlank(tbids)) {
                setResponseContentTypeAndStatus(response, isIE ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON_UTF8, HttpStatus.OK);
                retVo.setMsg("请选择需要导出的表模型");
                writeJsonToResponse(response, retVo);
                return;
            }
            List<CoreTables> tables = JSONObject.parseObject(tbids, new TypeReference<List<CoreTables>>() {
            });
            // An explicit iterator allows null entries and entries with a blank RWID to be removed
            // during the walk, so the sync check and the zip see only the pruned list.
            Iterator<CoreTables> iterator = tables.iterator();
            while (iterator.hasNext()) {
                CoreTables tb = iterator.next();
                if (null != tb && StringUtils.isNotBlank(tb.getRWID())) {
                    String dataFilterCnd = tb.getDataFilterCnd();
                    // Trims while keeping null, so a filter of only spaces counts as blank and
                    // skips validation.
                    dataFilterCnd = null == dataFilterCnd ? dataFilterCnd : dataFilterCnd.trim();
                    if (StringUtils.isNotBlank(dataFilterCnd)) {
                        // Loaded before validation so the error message can show the model's
                        // MX_MINGC, falling back to the raw RWID when no record exists.
                        CoreTables tableModel = coreTablesMapper.selectByPrimaryKey(tb.getRWID());
                        try {
                            // Any exception from validating the filter against the table ends the
                            // whole export at the first failing table.
                            coreTableService.checkTableDataFilterCnd(tb.getRWID(), dataFilterCnd);
                        } catch (Exception e) {
                            setResponseContentTypeAndStatus(response, isIE ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON_UTF8, HttpStatus.OK);
                            retVo.setMsg("数据导出错误：确定表模型[" + (tableModel == null ? tb.getRWID() : tableModel.getMX_MINGC()) + "]是否被创建; " + e.getMessage());
                            writeJsonToResponse(response, retVo);
                            return;
                        }
                    }
                } else {
                    iterator.remove();
                }
            }
            // A non-empty result lists tables whose models have fields not yet synced to the
            // database; only the first one's name is reported and nothing is exported.
            List<CoreTables> list = coreTableService.isSyncTableModelToDB(tables);
            if (null != list && list.size() > 0) {
                setResponseContentTypeAndStatus(response, isIE ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON_UTF8, HttpStatus.OK);
                retVo.setMsg("表模型[" + list.get(0).getMX_MINGC() + "]存在未同步字段，请先同步表结构");
                writeJsonToResponse(response, retVo);
                return;
            }
            File file = coreTableService.exportModelZip(tables, FileUitls.getUploadTempRealPath());
            String userAgent = request.getHeader("User-Agent");
            String filename = "";
            // Firefox receives the name as a Base64 MIME encoded-word, and other browsers receive
            // it URL-encoded; the match is any User-Agent containing "Firefox".
            if (userAgent.contains(FIREFOX)) {
                filename = "=?UTF-8?B?" + org.apache.commons.codec.binary.Base64.encodeBase64String("model.zip".getBytes("UTF-8")) + "?=";
            } else {
                filename = URLEncoder.encode("model.zip", "UTF-8");
            }
            response.setContentType("multipart/form-data");
            response.setHeader("Content-Disposition", "attachment; filename=" + filename);
            is = new FileInputStream(file);
            // The cookie is set before any body bytes are written, because headers can no longer
            // change once the response is committed; 5 is passed to CookieUtil as its lifetime.
            if (StringUtils.isNotBlank(downloadId)) {
                String cookieName = "_downloadid" + downloadId;
                CookieUtil.setCookie(cookieName, downloadId, 5, request, response);
            }
            // copyLarge copies in buffered chunks, so the zip is never held in memory as a whole.
            IOUtils.copyLarge(is, response.getOutputStream());
            response.flushBuffer();
        } catch (Exception e) {
            // Parse errors, service errors and I/O errors all end here as an ERROR RetVo with HTTP
            // 200 rather than an HTTP error status.
            setResponseContentTypeAndStatus(response, isIE ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON_UTF8, HttpStatus.OK);
            retVo.setMsg("导出表模型异常：" + e.getMessage());
            writeJsonToResponse(response, retVo);
        } finally {
            if (null != out) {
                out.close();
            }
            if (null != is) {
                is.close();
            }
        }
    }

    @ResourceCode(resId = "27CF09EEC3694AED9DA756E573337E8B")
    @RequestMapping(value = "exportallmodel", method = RequestMethod.GET)
    public void exportAllModel(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Exports every table model, with no filter validation or sync check; unlike exportModel,
        // any failure propagates to the framework.
        File file = coreTableService.exportModelZip(FileUitls.getUploadTempRealPath());
        String userAgent = request.getHeader("User-Agent");
        String filename = "";
        if (userAgent.contains(FIREFOX)) {
            filename = "=?UTF-8?B?" + org.apache.commons.codec.binary.Base64.encodeBase64String("model.zip".getBytes("UTF-8")) + "?=";
        } else {
            filename = URLEncoder.encode("model.zip", "UTF-8");
        }
        response.setContentType("multipart/form-data");
        response.setHeader("Content-Disposition", "attachment; filename=" + filename);
        String downloadId = request.getParameter("_downloadid");
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            if (StringUtils.isNotBlank(downloadId)) {
                String cookieName = "_downloadid" + downloadId;
                CookieUtil.setCookie(cookieName, downloadId, 5, request, response);
            }
            // The finally block closes the file stream whether or not this copy succeeds.
            IOUtils.copy(is, response.getOutputStream());
            response.flushBuffer();
        } finally {
            if (null != is)
                is.close();
        }
    }

    @ResourceCode(resId = "27CF09EEC3694AED9DA756E573337E8B")
    @ResponseBody
    @RequestMapping(value = "syncmodle", method = RequestMethod.GET)
    public RetVo syncTableModle() {
        coreTableService.syncTableModle();
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    @ResourceCode(resId = "27CF09EEC3694AED9DA756E573337E8B")
    @ResponseBody
    @RequestMapping(value = "importmodel", method = RequestMethod.POST)
    public RetVo importmodel(@RequestParam String parent_tbid, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Stores the uploaded files under the relative upload path with "tmp"; only the first
        // upload is imported, and a request with no file makes get(0) throw.
        List<UploadFileVo> ret = commonsUploadEx(FileUitls.getRelativeUploadPath( ), "tmp", request, response);
        String saveFileName = ret.get(0).getSaveFileName();
        coreTableService.importModelZip(saveFileName);
        // Returns the upload descriptors, not the imported models.
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResourceCode(resId = "27CF09EEC3694AED9DA756E573337E8B")
    @ResponseBody
    @RequestMapping(value = "querytablenameexists", method = RequestMethod.POST)
    public RetVo queryTableNameExists(@RequestBody Map<String, String> params) throws Exception {
        String tbId = params.get("RWID");
        String tableName = params.get("MX_BIANH");
        // The sense is inverted: OK means the name is already taken and ERROR means it is free, so
        // callers must treat ERROR as available.
        Boolean bRet = coreTableService.isExistsTableName(tbId, tableName);
        if (bRet)
            return RetVo.getNewInstance(RetVo.retstate.OK, "表名已存在", null);
        else
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "表名不存在", null);
    }

    @ResourceCode(resId = "27CF09EEC3694AED9DA756E573337E8B")
    @ResponseBody
    @RequestMapping(value = "querytabledetail", method = RequestMethod.GET)
    public RetVo queryTableDetail(@RequestParam Map<String, String> params) throws Exception {
        // The map holds three keys. bTable and bColumn are the strings "1" or "0", while
        // recordCount is an int.
        Map<String, Object> map = new HashMap<>(8);
        // The table is found by MXZD_TABLEID, while the column below is found by RWID.
        CoreTables table = coreTableService.getEntity(params.get("MXZD_TABLEID"));
        Boolean bExists = coreDbService.isTableExists(table);
        if (bExists) {
            map.put("bTable", "1");
            CoreTablesColumn column = coreTablesColumnService.getEntity(params.get("RWID"));
            // bColumn is "1" only when the column record exists and its MXZD_SHIFCJ equals 1.
            if (null != column && column.getMXZD_SHIFCJ() == 1) {
                map.put("bColumn", "1");
            } else {
                map.put("bColumn", "0");
            }
            int recordCount = coreDbService.getTableRecordCount(table);
            map.put("recordCount", recordCount);
        } else {
            // When the physical table is missing, all three values are zero and no count query
            // runs.
            map.put("bTable", "0");
            map.put("bColumn", "0");
            map.put("recordCount", 0);
        }
        return RetVo.getNewInstance(RetVo.retstate.OK, "查询成功", map);
    }
    
    @ResourceCode(resId = "27CF09EEC3694AED9DA756E573337E8B")
    @ResponseBody
    @RequestMapping(value = "/drag", method = RequestMethod.POST)
    public RetVo drag(@RequestBody CoreTables coreTables) throws Exception {
        coreTableService.DragTable(coreTables);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }
    
    /**
     * An instance constant shared by both export handlers for the User-Agent substring match.
     */
    public final String FIREFOX = "Firefox";
}
