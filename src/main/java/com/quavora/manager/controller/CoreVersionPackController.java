/*
 * Serves the management page and JSON endpoints for platform update packs: create, edit, delete
 * and query through CoreVersionPackService, directory-tree and pack-JSON views, zipping a pack,
 * progress polling and downloading the zip. Progress moves through the static deque. The
 * constructor registers an observer for WM_PACK_PROCESS that adds each message to the deque and to
 * VersionManager.versionLogs, versionPack clears the deque before zipping, and getPackProcess
 * drains it. A client therefore calls pack and reads progress through packprocess. The download
 * rebuilds the zip location from the upload path and the pack's RWID.
 */
package com.quavora.manager.controller;

import com.alibaba.fastjson.JSON;
import com.quavora.manager.common.CoreMsgUpdate;
import com.quavora.manager.entity.CoreVersionPack;
import com.quavora.manager.service.CoreVersionPackService;
import com.quavora.manager.service.version.FileResourceItem;
import com.quavora.manager.service.version.VersionManager;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.message.MessageObserver;
import com.quavora.z1.core.message.MessageUtil;
import com.quavora.z1.core.security.permission.ResourceCode;
import com.quavora.z1.core.util.CookieUtil;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
@RequestMapping(value = "manager/versionpack/")
public class CoreVersionPackController extends BaseController {
    private static Logger logger = LoggerFactory.getLogger(CoreVersionPackController.class);
    @Autowired
    private CoreVersionPackService coreVersionPackService;

    /**
     * Static and shared by all requests; a concurrent deque, so the observer thread and polling
     * requests can touch it without locking.
     */
    private static Deque<CoreMsgUpdate> mDeque = new ConcurrentLinkedDeque<>();


    /**
     * Registers the progress observer at construction, so every instance created adds one more
     * observer for WM_PACK_PROCESS, and all of them feed the same static deque.
     */
    CoreVersionPackController() {
        Context.getInstance().messageService.regedit(MessageUtil.WM_PACK_PROCESS, new MessageObserver() {
            @Override
            public void update(Observable observable, Object o) {
                // The cast assumes every WM_PACK_PROCESS payload is a CoreMsgUpdate; any other
                // payload type throws ClassCastException inside the observer.
                CoreMsgUpdate msg = (CoreMsgUpdate) o;
                mDeque.add(msg);
                // The message is also appended as a line to the static versionLogs buffer, so it
                // stays there after getPackProcess has drained the deque.
                VersionManager.versionLogs.append(msg.getMsg() + IOUtils.LINE_SEPARATOR);
            }
        });
    }

    /**
     * 首页获取
     *
     * @param request
     * @return
     */
    @ResourceCode(resId = "9D7B0AA236D04B75A6FB8E5EF02B2F63")
    @RequestMapping(value = "/", method = RequestMethod.GET)
    public String main(HttpServletRequest request) {
        return "manager/coreversionpack/main_coreversionpack";
    }

    /**
     * 添加平台更新包，并返回该对象
     *
     * @param coreVerisonPack
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "add", method = RequestMethod.PUT)
    public RetVo add(@RequestBody CoreVersionPack coreVerisonPack) throws Exception {
        // The client gets back the entity exactly as addEntity returns it, including any fields
        // the service filled in.
        CoreVersionPack ret = coreVersionPackService.addEntity(coreVerisonPack);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    /**
     * 个性对象，并返回该对象
     *
     * @param coreVersionPack
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "modify", method = RequestMethod.POST)
    public RetVo modify(@RequestBody CoreVersionPack coreVersionPack) throws Exception {
        // Modification time and user are set on the server, replacing any values the client sent,
        // before the service stores the entity.
        coreVersionPack.setSYS_MODIFYTIME(new Date());
        coreVersionPack.setSYS_MODIFYBY(Context.getInstance().securityService.getCurrentUser().getId());
        coreVersionPackService.modify(coreVersionPack);
        return RetVo.getNewInstance(RetVo.retstate.OK, "编辑成功", coreVersionPack);
    }

    /**
     * 批量详情删除
     *
     * @param params
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "remove", method = RequestMethod.DELETE)
    public RetVo remove(@RequestBody Map<String, Object> params) throws Exception {
        // ids is a comma-separated string; a non-string value under "ids" makes this cast throw
        // ClassCastException.
        String ids = (String) params.get("ids");
        if (StringUtils.isBlank(ids)) {
            // A blank selection still answers OK, with a message saying nothing was chosen, and
            // deletes nothing.
            return RetVo.getNewInstance(RetVo.retstate.OK, "删除失败：未选择需要删除的平台更新包信息", null);
        }
        // For example, "a,b" gives ["a","b"]. The entries are not trimmed, so "a, b" passes " b"
        // to the service.
        String[] rwids = ids.split(",");
        int count = coreVersionPackService.removeByIds(Arrays.asList(rwids));
        // The removed count is only logged; the response does not include it.
        logger.info("删除平台升级包信息，ids = {},total = {}", ids, count);
        return RetVo.getNewInstance(RetVo.retstate.OK, "删除成功！", null);
    }

    /**
     * 平台更新包数据查询
     *
     * @param params
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "query", method = RequestMethod.POST)
    public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
        // Forces SYS_CREATOR to the current user's id, replacing any value the client sent, before
        // the map reaches findList.
        params.put("SYS_CREATOR", Context.getInstance().securityService.getCurrentUser().getId());
        List<CoreVersionPack> list = coreVersionPackService.findList(params);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, list);
    }

    /**
     * 查看目录结构
     *
     * @param params
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "shownode", method = RequestMethod.POST)
    public RetVo showDirTree(@RequestBody Map<String, Object> params) throws Exception {
        String rwid = (String) params.get("RWID");
        String type = (String) params.get("type");
        // Both RWID and type go to readDirTree unchanged, and null is passed through when a key is
        // absent.
        List<FileResourceItem> list = coreVersionPackService.readDirTree(rwid, type);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, list);
    }

    /**
     * 实现树列表与日志信息同步返回给前端
     *
     * @param params
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "queryversionpackjson", method = RequestMethod.POST)
    public RetVo queryVersionPackJson(@RequestBody Map<String, String> params) throws Exception {
        String rwid = params.get("RWID");
        // Reads RWID from the map again, so it is the same value as rwid above; readonly is passed
        // through as a raw string.
        Map<String, Object> map = coreVersionPackService.findVersionPackJson(params.get("RWID"), params.get("readonly"));
        String packLog = coreVersionPackService.findVersionPackLog(rwid);
        // Sized for exactly the two entries put below.
        Map<String, Object> retMap = new HashMap<>(2);
        retMap.put("packJson", map);
        retMap.put("packLog", packLog);

        return RetVo.getNewInstance(RetVo.retstate.OK, null, retMap);
    }

    /**
     * 打包平台升级包
     *
     * @param rwid
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "pack", method = RequestMethod.POST)
    public RetVo versionPack(@RequestParam("RWID") String rwid) throws Exception {
        // Clearing first drops progress messages left from an earlier run, so pollers see only
        // this run's messages. Because the deque is static, any messages another caller has not
        // yet polled are lost too.
        mDeque.clear();
        CoreVersionPack coreVersionPack = coreVersionPackService.getEntity(rwid);
        // A missing entity or a blank id returns ERROR, and nothing is zipped.
        if (null == coreVersionPack || StringUtils.isBlank(rwid)) {
            logger.error("打包失败：无法获取升级包信息,id = {},coreVersionPack = {}", rwid, JSON.toJSONString(coreVersionPack));
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "打包失败：无法获取升级包信息", null);
        }
        coreVersionPackService.zipVersionPack(coreVersionPack);
        // The entity is read again after zipping, so the response carries the stored state rather
        // than the copy passed in.
        return RetVo.getNewInstance(RetVo.retstate.OK, "平台版本打包成功！！", coreVersionPackService.getEntity(rwid));
    }

    @ResponseBody
    @RequestMapping(value = "packprocess", method = RequestMethod.GET)
    public RetVo getPackProcess() throws Exception {
        // Drains every message queued so far and returns it to this caller only, so concurrent
        // pollers split the messages between them. An empty deque gives an empty list.
        List<CoreMsgUpdate> list = new ArrayList<>();
        // poll takes from the head, the same end add appends behind, so order is first in, first
        // out.
        CoreMsgUpdate msg;
        while ((msg = mDeque.poll()) != null) {
            list.add(msg);
        }
        return RetVo.getNewInstance(RetVo.retstate.OK, null, list);
    }

    /**
     * 下载版本升级包
     *
     * @param id
     * @param request
     * @param response
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "download", method = RequestMethod.GET)
    public void downLoad(@RequestParam String id, HttpServletRequest request, HttpServletResponse response) throws Exception {

        CoreVersionPack coreVersionPack = coreVersionPackService.getEntity(id);
        boolean isIE = WebUtils.isIEBrowser(request);
        // One error result serves every failure branch below; only its message changes.
        RetVo retVo = RetVo.getNewInstance(RetVo.retstate.ERROR, null, null);
        // Error replies are text/plain for IE and JSON otherwise, always with status 200. The
        // success path switches to octet-stream later.
        setResponseContentTypeAndStatus(response, isIE ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON_UTF8, HttpStatus.OK);

        if (null == coreVersionPack || StringUtils.isBlank(id)) {
            logger.error("下载失败，无法获取升级包信息，id = {},coreVersionPack = {}", id, JSON.toJSONString(coreVersionPack));
            retVo.setMsg("下载失败，无法获取升级包信息");
            writeJsonToResponse(response, retVo);
            return;
        }

        // An empty VERP_GENGXBLJ means the pack was never zipped.
        if (StringUtils.isBlank(coreVersionPack.getVERP_GENGXBLJ())) {
            logger.error("下载失败，平台升级未打包，coreVersionPack = {}", JSON.toJSONString(coreVersionPack));
            retVo.setMsg("下载失败，平台升级未打包");
            writeJsonToResponse(response, retVo);
            return;
        }

        // The path is the upload path plus packs/<RWID>.zip, built from RWID alone; the
        // VERP_GENGXBLJ value is only tested for blankness above.
        String fullFileName = FileUitls.getUploadPath() + FileUitls.SEPARATOR + "packs" + FileUitls.SEPARATOR + coreVersionPack.getRWID() + ".zip";
        String downloadId = request.getParameter("_downloadid");
        InputStream is = null;
        File file = new File(fullFileName);
        if (file.exists() && file.isFile()) {
            // For example, VERP_SUOSXT "erp" and VERP_BANB "1.2" give quavora_update_erp_1.2.zip.
            String fileName = "quavora_update_" + coreVersionPack.getVERP_SUOSXT() + "_" + coreVersionPack.getVERP_BANB() + ".zip";
            String downloadFileName = WebUtils.getEncodeFileName(fileName);
            try {
                is = new FileInputStream(file);
                response.setHeader("Content-Disposition", "attachment; filename=" + downloadFileName);
                // Success uses status 201 for non-IE browsers and 200 for IE.
                setResponseContentTypeAndStatus(response, MediaType.APPLICATION_OCTET_STREAM, isIE ? HttpStatus.OK : HttpStatus.CREATED);
                if (StringUtils.isNotBlank(downloadId)) {
                    // For example, _downloadid=42 sets a cookie named _downloadid42 with value 42,
                    // passing 5 to CookieUtil as its lifetime.
                    String cookieName = "_downloadid" + downloadId;
                    CookieUtil.setCookie(cookieName, downloadId, 5, request, response);
                }
                IOUtils.copyLarge(is, response.getOutputStream());
                is.close();
                is = null;
                response.flushBuffer();
            } catch (Exception e) {
                logger.error("文件下载异常，RWID = {},filePath = {}", id, fullFileName, e);
                // On any failure the content type is set back to the error type and an error RetVo
                // is written with the exception message.
                setResponseContentTypeAndStatus(response, isIE ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON_UTF8, HttpStatus.OK);
                retVo.setMsg("文件下载异常：" + e.getMessage());
                writeJsonToResponse(response, retVo);
            } finally {
                // Reached with a live stream only when copying failed before the explicit close.
                if (null != is) {
                    is.close();
                }
            }
        } else {
            logger.error("下载失败，平台升级包不存在，coreVersionPack = {},filePath = {}", JSON.toJSONString(coreVersionPack), fullFileName);
            retVo.setMsg("下载失败，平台升级包不存在");
            writeJsonToResponse(response, retVo);
        }
    }

}
