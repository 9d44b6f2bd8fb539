/*
 * Serves the custom form-model designer under manager/coremodeldesign. It returns view names for
 * the list, designer and preview pages, and RetVo or RetPageVo JSON for create, delete, query,
 * formula and SQL checks, version history, locking, import, export and file uploads. Most handlers
 * only unpack the request and delegate to CoreModelDesignService; page handlers pass data to the
 * views through the request attributes modelId and coreModelDesign. Export streams the stored
 * MODELD_VALUE JSON as a .pm attachment, and upload reads such a file back into MODELD_VALUE,
 * running it through changeJsonId when canchageId reports a different root id. Menu lookups turn a
 * menu's resource action URL into a modelId, then pick a detail page among the model's ZlPage
 * items.
 */
package com.quavora.manager.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.google.common.collect.Maps;
import com.quavora.admin.entity.CoreRes;
import com.quavora.admin.entity.CoreRightRes;
import com.quavora.admin.service.CoreResService;
import com.quavora.manager.entity.CoreModelDesign;
import com.quavora.manager.service.CoreModelDesignService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.UploadFileVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.filesystem.FileSystem;
import com.quavora.z1.core.security.entity.CoreUser;
import com.quavora.z1.core.security.permission.DataSourceResCode;
import com.quavora.z1.core.security.permission.ResourceCode;
import com.quavora.z1.core.security.service.CoreUserService;
import com.quavora.z1.core.util.CookieUtil;
import com.quavora.z1.core.util.DateUtils;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.compress.utils.Charsets;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * 自定义模型
 */
@Controller
@RequestMapping("manager/coremodeldesign")
public class CoreModelDesignController extends BaseController {

    private static final Logger logger = LoggerFactory.getLogger(CoreModelDesignController.class);

    @Autowired
    private CoreModelDesignService coreModelDesignService;

    @Autowired
    private CoreResService coreResService;


    /**
     * 模型列表
     *
     * @param request
     * @return
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @RequestMapping(value = "/", method = RequestMethod.GET)
    public String index(HttpServletRequest request) {
        return "manager/coremodeldesign/main_coremodeldesign";
    }


    /**
     * 模型表单设计器
     *
     * @param request
     * @return
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @RequestMapping(value = "design", method = RequestMethod.POST)
    public String design(HttpServletRequest request, @RequestParam(value = "modelId", required = true) String modelId) {
        // The designer view gets only the id here; no model data is loaded or checked in this
        // handler.
        request.setAttribute("modelId", modelId);
        return "manager/coremodeldesign/formdesign/design";
    }


    /**
     * 扩展类型模型预览
     *
     * @param request
     * @param strCoreModelDesign
     * @return
     * @throws Exception
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @RequestMapping("preview")
    public String preview(HttpServletRequest request, @RequestParam(value = "model", required = false) String strCoreModelDesign, @RequestParam(value = "modelId", required = true) String modelId) throws Exception {
        // The model parameter is optional, so processModel can receive null; whatever it returns
        // is what the preview view renders.
        request.setAttribute("modelId", modelId);
        request.setAttribute("coreModelDesign", coreModelDesignService.processModel(strCoreModelDesign));
        return "manager/coremodeldesign/formdesign/preview";
    }
    /**
     * Same as preview except that modelId comes from the URL path; both render the same view, so
     * changes to one usually belong in the other.
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @RequestMapping("preview/{modelId}")
    public String previewRest(HttpServletRequest request, @RequestParam(value = "model", required = false) String strCoreModelDesign, @PathVariable(value = "modelId", required = true) String modelId) throws Exception {
        request.setAttribute("modelId", modelId);
        request.setAttribute("coreModelDesign", coreModelDesignService.processModel(strCoreModelDesign));
        return "manager/coremodeldesign/formdesign/preview";
    }


    /**
     * 模型预览
     * 建议使用 restful 风格接口
     *
     * @param request
     * @param coreModelDesign
     */
    @Deprecated
    @RequestMapping("show")
    public String show(HttpServletRequest request, @RequestParam(value = "model", required = false) String coreModelDesign, @RequestParam(value = "modelId", required = true) String modelId) {
        // Unlike preview, the raw model string is stored without passing through processModel, and
        // this mapping carries no @ResourceCode, unlike showREST.
        request.setAttribute("modelId", modelId);
        request.setAttribute("coreModelDesign", coreModelDesign);
        return "manager/coremodeldesign/formdesign/preview";
    }

    /**
     * 模型预览
     * 建议使用 restful 的接口风格
     *
     * @param request
     * @param coreModelDesign
     * @throws Exception
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @RequestMapping("show/{modelId}")
    public String showREST(HttpServletRequest request, @RequestParam(value = "model", required = false) String coreModelDesign, @PathVariable(value = "modelId", required = true) String modelId) throws Exception {
        // Path-variable form of show; the model string is again passed to the view unprocessed.
        request.setAttribute("modelId", modelId);
        request.setAttribute("coreModelDesign", coreModelDesign);
        return "manager/coremodeldesign/formdesign/preview";
    }

    /**
     * 设计模型新增
     *
     * @param coreModelDesign
     * @return
     * @throws Exception
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping(value = "add", method = RequestMethod.PUT)
    public RetVo add(@RequestBody CoreModelDesign coreModelDesign) throws Exception {
        // The PUT body is JSON bound to CoreModelDesign; failures surface as exceptions, and
        // success returns OK with no data.
        coreModelDesignService.addEntity(coreModelDesign);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    /**
     * 批量删除
     *
     * @param list
     * @return
     * @throws Exception
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping(value = "remove", method = RequestMethod.DELETE)
    public RetVo remove(@RequestBody ArrayList<String> list) throws Exception {
        // The DELETE body is a JSON array of ids, handed to the service as one batch.
        coreModelDesignService.removeByIds(list);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }


    /**
     * 查询模型列表
     *
     * @param params
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "query", method = RequestMethod.POST)
    public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
        // @RequestParam on a Map collects every request parameter, so all paging and filter fields
        // reach findList unfiltered; this mapping has no @ResourceCode.
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, coreModelDesignService.findList(params));
    }

    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping(value = "modify", method = RequestMethod.POST)
    public RetVo modify(@RequestBody CoreModelDesign coreModelDesign) throws Exception {
        // Saves the whole posted entity; the success message is an empty string rather than null,
        // as in processModel.
        coreModelDesignService.modify(coreModelDesign);
        return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
    }


    @ResponseBody
    @RequestMapping(value = "queryValue", method = RequestMethod.POST)
    public RetVo queryValue(@RequestBody Map<String, Object> params) throws Exception {
        // modelId is read from the JSON body; a blank value is rejected before any lookup.
        String modelId = (String) params.get("modelId");
        if (StringUtils.isBlank(modelId)) throw new Exception("modelId参数不允许为空");
        CoreModelDesign result = coreModelDesignService.getEntity(modelId);
        // Only the stored model JSON text is returned, not the entity's other fields.
        return RetVo.getNewInstance(RetVo.retstate.OK, null, result.getMODELD_VALUE());
    }


    /**
     * 查询已注册的表达式函数包含参数回显信息
     *
     * @return
     * @throws Exception
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping(value = "queryFormulaDesc", method = RequestMethod.POST)
    public RetVo queryFormula() throws Exception {
        // The service builds the JSON text; it is returned as the data field without being parsed.
        String json = coreModelDesignService.findFormulaDesc();
        return RetVo.getNewInstance(RetVo.retstate.OK, null, json);
    }


    /**
     * 查询已注册的表达式函数包含参数回显信息
     *
     * @return
     * @throws Exception
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping(value = "queryFormulaDescEx", method = RequestMethod.POST)
    public RetVo queryFormulaEx() throws Exception {
        String json = coreModelDesignService.findFormulaDescEx();
        return RetVo.getNewInstance(RetVo.retstate.OK, null, json);
    }


    /**
     * 查询已注册的hit查询参数  并根据命名空间进行分组
     *
     * @return
     * @throws Exception
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping(value = "queryFormulaSqlHit", method = RequestMethod.POST)
    public RetVo queryFormulaSqlHit() throws Exception {
        // Returns service-built JSON describing the registered hit query parameters as a string.
        String json = coreModelDesignService.findQueryFormulaSqlHit();
        return RetVo.getNewInstance(RetVo.retstate.OK, null, json);
    }


    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping(value = "cleanAll", method = RequestMethod.DELETE)
    public RetVo removeAll(@RequestParam(value = "modelid", required = true) String modelid) throws Exception {
        // The parameter name here is lowercase modelid, unlike the modelId used elsewhere, so
        // clients must send exactly that name.
        coreModelDesignService.cleanAll(modelid);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    Pattern varianPatten = Pattern.compile("^#\\{[a-zA-Z0-9_-]+\\}$");

    /**
     * True only when the whole string is a single #{name} token whose name uses letters, digits,
     * underscore or hyphen. For example, "#{total_1}" matches, while "#{a}+1" fails because of the
     * ^ and $ anchors.
     */
    private Boolean isVariant(String formula) {
        Pattern varianPatten = Pattern.compile("^#\\{[a-zA-Z0-9_-]+\\}$");
        Matcher m = varianPatten.matcher(formula);
        return m.find();
    }

    /**
     * 校验表达式的合法性
     *
     * @param params
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "checkFormula", method = RequestMethod.POST)
    public RetVo checkFormula(@RequestParam(value = "formula", required = true) String formula,
                              @RequestParam Map<String, Object> params) throws Exception {
        // params also contains formula itself, since a Map annotated with @RequestParam gathers
        // every request parameter.
        if (StringUtils.isBlank(formula)) throw new Exception("公式不允许为空");

        //如果是表达式变量，则去除#{}
        if (isVariant(formula)) {
            // Because the pattern allows no braces inside the name, exactly one "#{" and one "}"
            // are removed: "#{total_1}" becomes "total_1".
            formula = formula.replace("#{", "").replace("}", "");
        }

        // The service builds the RetVo itself, so the validity flag and message come from
        // checkFormula.
        return coreModelDesignService.checkFormula(formula, params);
    }

    /**
     * 校验sql的合法性
     *
     * @param params
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "checkSql", method = RequestMethod.POST)
    public RetVo checkSql(@RequestParam(value = "formula", required = true) String formula,
                          @RequestParam Map<String, Object> params) throws Exception {
        // Besides blank input, the two-character text "" (an empty string serialized as JSON) also
        // counts as empty.
        if (StringUtils.isBlank(formula) || "\"\"".equals(formula)) throw new Exception("SQL内容不允许为空");

        return coreModelDesignService.checkSqlFormula(formula, params);
    }


    /**
     * 处理模型格式化
     *
     * @param strModel
     * @return
     * @throws Exception
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping(value = "processModel", method = RequestMethod.POST)
    public RetVo processModel(@RequestParam(value = "model", required = true) String strModel) throws Exception {
        // Same formatting that preview applies, exposed as JSON; here the model parameter is
        // required.
        return RetVo.getNewInstance(RetVo.retstate.OK, "", coreModelDesignService.processModel(strModel));
    }

    /**
     * 导出拖拽模型
     *
     * @param response
     * @throws Exception
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping(value = "download", method = RequestMethod.GET)
    public void downLoad(@RequestParam String id, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The entity is fetched before the id is checked; a missing model and a blank id lead to
        // the same error reply below.
        CoreModelDesign model = coreModelDesignService.getEntity(id);
        RetVo retVo = RetVo.getNewInstance(RetVo.retstate.ERROR, "下载失败", null);
        // IE gets text/plain for error bodies and 200 on success; other browsers get JSON errors
        // and 201 on success. This content type is set first so that any early error JSON is
        // labelled correctly.
        boolean isIE = WebUtils.isIEBrowser(request);
        // 非IE 文件下载完成功后，返回的状态是 201
        setResponseContentTypeAndStatus(response, isIE ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON_UTF8, HttpStatus.OK);

        // Error replies keep status 200 with a JSON body, so the client distinguishes them from a
        // file by status and content type.
        if (null == model || StringUtils.isBlank(id)) {
            logger.error("无法获取报表信息：id = {}", id);
            retVo.setMsg("导出失败：无法获取报表信息");
            writeJsonToResponse(response, retVo);
            return;
        }
        File file = null;
        // Only null is rejected here; an empty MODELD_VALUE produces an empty .pm file.
        if (model.getMODELD_VALUE() == null) {
            retVo.setMsg("页面无数据,无法导出");
            writeJsonToResponse(response, retVo);
            return;
        }
        // UTF-8 matches the decoding that upload applies when the file is imported again.
        byte[] bytes = model.getMODELD_VALUE().getBytes("UTF-8");
        InputStream is = null;
        if (bytes != null) {
            is = new ByteArrayInputStream(bytes);
        } else {
            is = new FileInputStream(file);
        }

        try {
            //选择下载
            String downloadId = request.getParameter("_downloadid");
            // For OBJNAME "Order" the file name is "Order.pm"; WebUtils then encodes it for the
            // Content-Disposition header.
            String fileName = model.getOBJNAME() + ".pm";
            String downloadFileName = WebUtils.getEncodeFileName(fileName);
            response.setHeader("Content-Disposition",
                    "attachment; filename=" + downloadFileName);
            // Headers and status must be set before any body bytes are copied, because streaming
            // commits the response.
            setResponseContentTypeAndStatus(response, MediaType.APPLICATION_OCTET_STREAM, isIE ? HttpStatus.OK : HttpStatus.CREATED);
            // 文件下载中。。。保存到cookie，cookie名称：_downloadid + downloadId
            // 设置js识别标识cookie,回调标识用.
            if (StringUtils.isNotBlank(downloadId)) {
                // For _downloadid=abc the cookie is named "_downloadidabc" with value "abc"; the
                // lifetime 5 is interpreted by CookieUtil.
                String cookieName = "_downloadid" + downloadId;
                CookieUtil.setCookie(cookieName, downloadId, 5, request, response);
            }
            // copyLarge streams the whole array; the stream is nulled after closing so the finally
            // block does not close it again.
            IOUtils.copyLarge(is, response.getOutputStream());
            is.close();
            is = null;
            // Flushing commits the status, headers and body to the client.
            response.flushBuffer();
        } catch (Exception e) {
            // The log message names the id rwid, but the value logged is the request's id
            // parameter.
            logger.error("表模型导出异常：rwid = {}", id, e);
            retVo.setMsg("表模型导出异常");
            // 遇到异常时，需要改回 重新设置content-type 和state
            setResponseContentTypeAndStatus(response, isIE ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON_UTF8, HttpStatus.OK);
            writeJsonToResponse(response, retVo);
        } finally {
            // The stream is still open here only when an exception was thrown before the close
            // above.
            if (null != is) {
                is.close();
            }
        }
    }


    /**
     * Returns the stream of the first non-null file part in a multipart request, or null for a
     * non-multipart request or one with no file parts. The cast assumes the framework has already
     * wrapped the request as a MultipartHttpServletRequest; otherwise it throws
     * ClassCastException. The caller owns the returned stream and must close it.
     */
    protected InputStream getfileInputStream(HttpServletRequest request, HttpServletResponse response, StringBuilder suffix) throws IOException {
        CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(
                request.getSession().getServletContext());

        if (multipartResolver.isMultipart(request)) {
            MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
            Iterator<String> iterator = multiRequest.getFileNames();
            while (iterator.hasNext()) {
                MultipartFile multiFile = multiRequest.getFile(iterator.next());
                if (multiFile != null) {
                    String fileName = multiFile.getOriginalFilename();//获得文件名
                    if (fileName.contains(".")) {
                        // lastIndexOf keeps only the final extension with its dot: "model.v2.pm"
                        // appends ".pm".
                        suffix.append(fileName.substring(fileName.lastIndexOf(".")));
                    }
                    return multiFile.getInputStream();
                }
            }
        }
        return null;
    }


    /**
     * 拖拽模型上传功能
     *
     * @param params
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping(value = "upload", method = RequestMethod.POST)
    public RetVo upload(@RequestParam Map<String, Object> params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        //接受文件
        String id = request.getParameter("id");
        // The target model must exist before the file is read; id comes from the request
        // parameters, not the multipart part.
        CoreModelDesign entity = coreModelDesignService.getEntity(id);
        if (entity == null) {
            throw new Exception("无法找到对应的表单模型");
        }
        InputStream ins;
        StringBuilder suffix = new StringBuilder();
        ins = getfileInputStream(request, response, suffix);

        if (ins != null) {
            byte[] bb = new byte[ins.available()];
            ins.read(bb);
            // The upload is decoded as UTF-8 JSON text, mirroring the encoding used by download.
            String json = new String(bb, Charsets.UTF_8);

            // When the stored JSON is blank or its root id differs from the file's, the JSON is
            // passed through changeJsonId before saving; an identical root id keeps it as is.
            Boolean canChangeId = canchageId(json, entity.getRWID());
            if (canChangeId) {
                json = coreModelDesignService.changeJsonId(json);
            }
            entity.setMODELD_VALUE(json);
            ins.close();
        }

        // modify runs even when no file part was found, in which case the entity is saved with its
        // existing value.
        coreModelDesignService.modify(entity);

        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }


    /**
     * 刷新父表
     *
     * @param tableName
     * @return
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping("refreshParents")
    public RetVo refreshParents(@RequestParam String tableName) {
        // The table name is passed straight to the service; success returns OK with no data.
        coreModelDesignService.refreshParents(tableName);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    /**
     * 尝试去改ID 判断表模型ID是否有被改动。
     *
     * @param json
     * @param rwid
     * @return
     * @throws Exception
     */
    private Boolean canchageId(String json, String rwid) throws Exception {
        // The entity is loaded again by rwid, so this compares against what is currently stored.
        // Only the top-level "id" fields are compared: stored "A" with uploaded "A" gives false,
        // and uploaded "B" or no id gives true.
        CoreModelDesign coreModelDesign = coreModelDesignService.getEntity(rwid);
        String oldjson = coreModelDesign.getMODELD_VALUE();
        // With nothing stored yet, there is no id to preserve, so a change is allowed.
        if (StringUtils.isBlank(oldjson)) {
            return true;
        }
        JSONObject jsonObject = JSONObject.parseObject(json);
        String id = jsonObject.getString("id");
        JSONObject oldjsonObject = JSONObject.parseObject(oldjson);
        String oldid = oldjsonObject.getString("id");
        if (oldid.equals(id)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 表单模型拷贝
     *
     * @param coreModelDesign
     * @return
     * @throws Exception
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping(value = "/copy", method = RequestMethod.POST)
    public RetVo copy(@RequestBody CoreModelDesign coreModelDesign) throws Exception {
        // The service performs the copy from the posted entity; no data is returned.
        coreModelDesignService.copy(coreModelDesign);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }


    @ResponseBody
    @RequestMapping(value = "fileupload", method = RequestMethod.POST)
    public RetVo upload(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Files go under filesres/model in a per-day folder named with the yyyy-MM-dd pattern,
        // joined with FileUitls.SEPARATOR.
        String catlog = "filesres" + FileUitls.SEPARATOR + "model" + FileUitls.SEPARATOR
                + new DateUtils().formatDate(new Date(), "yyyy-MM-dd");
        // The inherited commonsUploadEx stores the parts below the relative upload root, and its
        // list of UploadFileVo is returned as the data.
        List<UploadFileVo> ret = commonsUploadEx(FileUitls.getRelativeUploadPath(), catlog, request, response);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }


    @ResponseBody
    @RequestMapping(value = "fileupload/base64img", method = RequestMethod.POST)
    public RetVo uploadBase64Img(@RequestBody Map<String, Object> params) throws Exception {
        // A missing img key and a blank img value are rejected separately, each with its own
        // message.
        if (!params.containsKey("img")) {
            throw new Exception("参数img 不存在");
        }
        String imgBase64 = (String) params.get("img");
        if (StringUtils.isBlank(imgBase64)) {
            throw new Exception("参数img 不允许为空");
        }
        String catlog = "filesres" + FileUitls.SEPARATOR + "model" + FileUitls.SEPARATOR + new DateUtils().formatDate(new Date(), "yyyy-MM-dd");
        String extension = "png";
        // The media type is found with indexOf anywhere in the string, and its data-URL header is
        // stripped. For example, "data:image/gif;base64,..." gives extension gif and leaves only
        // the text after the comma. Any other type is rejected.
        if (imgBase64.indexOf("data:image/png;") != -1) {
            extension = "png";
            imgBase64 = imgBase64.replace("data:image/png;base64,", "");
        } else if (imgBase64.indexOf("data:image/gif;") != -1) {
            extension = "gif";
            imgBase64 = imgBase64.replace("data:image/gif;base64,", "");
        } else if (imgBase64.indexOf("data:image/jpeg;") != -1) {
            extension = "jpeg";
            imgBase64 = imgBase64.replace("data:image/jpeg;base64,", "");
        } else if (imgBase64.indexOf("data:image/x-icon;") != -1) {
            // The extension is the literal text x-icon, so saved icons end in ".x-icon", not
            // ".ico".
            extension = "x-icon";
            imgBase64 = imgBase64.replace("data:image/x-icon;base64,", "");
        } else {
            throw new Exception("不允许的图片格式.该函数只支持(png,gif,jepg,ico)格式文件");
        }

        // getUploadNewFileName, inherited from BaseController, builds the target name in the dated
        // folder for the chosen extension.
        UploadFileVo ret = getUploadNewFileName(catlog, extension, null);
        FileSystem fs = Context.getInstance().fileSystemService.getFileSystem();
        // The file is created through the configured FileSystem at the canonical form of the
        // generated save path.
        File file = fs.createFile(FileUitls.getCanonicalPath(ret.getSaveFileName()));
        // Base64.getDecoder throws IllegalArgumentException if anything other than Base64 text
        // remains, such as a header that lacks ";base64,".
        byte[] fileBytes = Base64.getDecoder().decode(imgBase64);
        FileUtils.writeByteArrayToFile(file, fileBytes);
        // The save path is cleared before replying, so the response omits the server-side file
        // location.
        ret.setSaveFileName(null);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }


    @DataSourceResCode
    @ResponseBody
    @RequestMapping(value = "queryJson", method = RequestMethod.GET)
    public RetVo queryJson(@RequestParam("modelId") String modelId,
                           @RequestParam("designModel") Boolean designModel) throws Exception {
        // Guarded by @DataSourceResCode instead of @ResourceCode; the designModel flag is
        // forwarded, and the JSON comes back as a string.
        String json = coreModelDesignService.getJsonByModelId(modelId, designModel);
        return RetVo.getNewInstance(RetVo.retstate.OK, "", json);
    }


    @DataSourceResCode
    @ResponseBody
    @RequestMapping(value = "queryJsonbycode", method = RequestMethod.GET)
    public RetVo queryJsonByCode(@RequestParam("modelCode") String modelCode,
                                 @RequestParam("designModel") Boolean designModel) throws Exception {
        // Same as queryJson but looks the model up by its code instead of its id.
        String json = coreModelDesignService.getJsonByModelCode(modelCode, designModel);
        return RetVo.getNewInstance(RetVo.retstate.OK, "", json);
    }

    /**
     * 将某个节点的版本回滚
     *
     * @param modelId
     * @param revisionId
     * @return
     * @throws Exception
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping("version/rolback")
    public RetVo rollBack(@RequestParam("modelId") String modelId,
                          @RequestParam("revisionId") String revisionId) throws Exception {

        // The mapping path is spelled "version/rolback" and has no method restriction, so any HTTP
        // method reaches it.
        coreModelDesignService.rollBack(modelId, revisionId);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    /**
     * 查询模型版本历史
     *
     * @param params
     * @return
     * @throws Exception
     */
    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping(value = "version/getlogs", method = RequestMethod.POST)
    public RetPageVo getLogs(@RequestBody Map<String, Object> params) throws Exception {
        // The service builds the paged RetPageVo itself; the JSON body map is passed through
        // unchanged.
        return coreModelDesignService.getLogs(params);
    }


    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping(value = "lock", method = RequestMethod.POST)
    public RetVo lock(@RequestBody CoreModelDesign model) throws Exception {
        // Only RWID is used from the posted body; every other field is ignored.
        coreModelDesignService.lock(model.getRWID());
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    /**
     * Injected field used only by getlockuser to resolve the locking user.
     */
    @Autowired
    CoreUserService coreUserService;

    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping("getlockuser")
    public RetVo getlockuser(@RequestParam("modelId") String modelId) throws Exception {
        CoreModelDesign model = coreModelDesignService.getEntity(modelId);
        // SUODYH is treated as a user id. A blank value returns OK with null data; otherwise only
        // id, name, code and account fields of that user are returned.
        if (StringUtils.isNotBlank(model.getSUODYH())) {
            CoreUser userInfo = coreUserService.getEntity(model.getSUODYH());
            Map<String, String> ret = Maps.newHashMap();
            ret.put("RWID", userInfo.getRWID());
            ret.put("OBJNAME", userInfo.getOBJNAME());
            ret.put("OBJCODE", userInfo.getOBJCODE());
            ret.put("ZHANGHM", userInfo.getZHANGHM());
            return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
        }
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }


    @ResourceCode(resId= "B4CDA578F0E34A689B486A8DF67D703A")
    @ResponseBody
    @RequestMapping(value = "unlock", method = RequestMethod.POST)
    public RetVo unLock(@RequestBody CoreModelDesign model) throws Exception {
        // Mirrors lock: only the RWID from the body is used.
        coreModelDesignService.unLock(model.getRWID());
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }
    /**
     * 通过菜单id，直接跳转到 详情页面 。
     *
     * @param menuId
     * @param request
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping("/queryDetailPageIdByMenuId")
    public RetVo queryDetailPageIdByMenuId(String menuId, HttpServletRequest request) throws Exception {
        // A null result from the security service is reported by getDetailInof as having no
        // permission for the menu.
        CoreRightRes authRes = Context.getInstance().securityService.getMenuAuthByMenuId(menuId);
        return getDetailInof(authRes, menuId, request);

    }
    @ResponseBody
    @RequestMapping("/queryDetailPageIdByMenuCode")
    public RetVo queryDetailPageIdByMenuCode(String menuCode, HttpServletRequest request) throws Exception {
        // Same flow as the menu-id variant, but the menu is resolved by its code.
        CoreRightRes authRes = Context.getInstance().securityService.getMenuAuthByMenuCode(menuCode);
        return getDetailInof(authRes, menuCode, request);
    }

    private RetVo getDetailInof(CoreRightRes authRes, String menu, HttpServletRequest request) throws Exception {
        if (authRes != null) {
            //资源功能 http:/#{contentpath}/url.fms?bpId=MNG001057&modelId=FNC0010318
            String url = authRes.getRES_ACTION()
                    .replaceAll("\\#\\{contentpath\\}", "http:/" + request.getContextPath());
            Map<String, String> params = WebUtils.parseUrlParams(url);
            // ret starts with the menu's own modelId; the page selection below may replace it.
            Map<String, Object> ret = new HashMap<>();
            ret.put("resid", authRes.getRES_ID());
            ret.put("title", authRes.getOBJNAME());
            ret.put("modelId", params.get("modelId"));
            CoreModelDesign coreModelDesign = coreModelDesignService.getEntity(params.get("modelId"));
            // The JSONPath filter keeps the top-level items whose xtype equals ZlPage; with none,
            // the menu's own modelId stays in ret.
            JSONArray zlPages = (JSONArray) JSONPath.eval(coreModelDesign.getJsonObject(), "$.items[xtype='ZlPage']");
            // 如果仅仅只需要 进行跳转，并不进行配置
            if (zlPages.size() == 1) {
                // With exactly one page, that page's pageModelId is used and detailPage is not
                // consulted.
                String pageId = ((JSONObject) zlPages.get(0)).getString("pageModelId");
                ret.put("modelId", pageId);
            } else if (zlPages.size() > 1) {
                // With several pages, the one whose id matches detailPage, ignoring case, supplies
                // pageModelId; if none matches, the menu's own modelId is kept.
                String detailPageId = (String) JSONPath.eval(coreModelDesign.getJsonObject(), "$.detailPage");
                for (int i = 0; i < zlPages.size(); i++) {
                    JSONObject zlPage = (JSONObject) zlPages.get(i);
                    if (detailPageId != null && detailPageId.equalsIgnoreCase(zlPage.getString("id"))) {
                        ret.put("modelId", zlPage.getString("pageModelId"));
                        break;
                    }
                }
            }
            // A missing or empty modelId, whether from the URL or a page entry, yields an error
            // naming the menu id or code.
            if (StringUtils.isEmpty((CharSequence) ret.get("modelId"))) {
                return RetVo.getNewInstance(RetVo.retstate.ERROR, "菜单id[" + menu + "]无法找到详情页面", null);
            }
            return RetVo.getNewInstance(RetVo.retstate.OK, "", ret);

        } else {
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "无权限操作菜单功能", null);
        }
    }
    @ResponseBody
    @RequestMapping("/getPageInfoBymenuId")
    public RetVo getPageInfoBymenuId(String menuId, HttpServletRequest request) throws Exception {
        // A blank result is reported as a permission error with no data.
        String modelId = getPageModleByMenuId(menuId);
        if(StringUtils.isNotBlank(modelId)){
        	return  RetVo.success(null,modelId);
        }else{
        	return  RetVo.error("无权限",null);
        }
    }

    /**
     * Follows two links: the menu right's RELE_RES_ID names a function resource, and that
     * CoreRes's own RELE_RES_ID is returned as the model id. It returns null when the menu has no
     * right record.
     */
    public String getPageModleByMenuId(String menuId) throws Exception{
        CoreRightRes rightRes = Context.getInstance().securityService
                .getMenuAuthByMenuId(menuId);
        if(rightRes!=null) {
            String functionId = rightRes.getRELE_RES_ID();
            CoreRes res = coreResService.getEntity(functionId);
            String modelId = res.getRELE_RES_ID();
            return modelId;
        }
        return null;
    }
}
