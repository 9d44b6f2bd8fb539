/*
 * Spring MVC controller for platform update packages, stored as CoreVersion records. Its CRUD and
 * query endpoints pass straight through to CoreVersionService. Upload saves the package file, and
 * download streams it back. Running an update works with shared state: the constructor registers
 * an observer that pushes progress messages into the static mDeque and appends them to
 * VersionManager.versionLogs. startUpdate clears that deque before it runs the update in the same
 * request, and clients poll queryupdateprocess to drain whatever progress has built up.
 */
package com.quavora.manager.controller;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Splitter;
import com.quavora.manager.common.CoreMsgUpdate;
import com.quavora.manager.entity.CoreVersion;
import com.quavora.manager.service.CoreVersionService;
import com.quavora.manager.service.version.VersionManager;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.RetVo.retstate;
import com.quavora.z1.core.base.UploadFileVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.message.MessageObserver;
import com.quavora.z1.core.message.MessageUtil;
import com.quavora.z1.core.security.permission.ResourceCode;
import com.quavora.z1.core.util.CookieUtil;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.UtilServiceImpl;
import com.quavora.z1.core.util.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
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
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Controller
@RequestMapping("manager/version/")
public class CoreVersionController extends BaseController {
	@Autowired
	CoreVersionService coreVersionService;
	private static final Logger log = LoggerFactory.getLogger(CoreVersionController.class);
	
	/**
	 * Static, so it is shared by every instance and request thread. The observer adds to it and
	 * getUpdateProcess polls from it; ConcurrentLinkedDeque lets both do this without locking.
	 */
	private static Deque<CoreMsgUpdate>  mDeque = new ConcurrentLinkedDeque<>();
	
	
	
	@ResourceCode(resId = "285B416A6DB24AC889C874F75EDCFBC8")
	@RequestMapping(value = "/", method = RequestMethod.GET)
	public String main(HttpServletRequest request) {
		return "manager/coreversion/main_coreversion";
	}
	
	@RequestMapping(value = "maxVersion/", method = RequestMethod.GET)
	public String maxVersion(HttpServletRequest request) {
		// Asks for the current version of the system "CORE". If no record is found, null is put
		// into the view attribute unchanged.
		Map<String,Object> map = new HashMap<>(1);
		map.put("VER_SUOSXT", "CORE");
		CoreVersion coreVersion = coreVersionService.findCurVersion(map);
		if(coreVersion != null) {
			if(StringUtils.isNotBlank(coreVersion.getVER_MIAOS())) {
				// Turns newlines into <br> so the HTML view shows the description's line breaks; a
				// blank description is left as is.
				coreVersion.setVER_MIAOS(coreVersion.getVER_MIAOS().replace("\n", "<br>"));
			}
		}
		request.setAttribute("version", coreVersion);
		return "manager/home/version";
	}
	
	CoreVersionController(){
		// Each construction registers another observer for WM_UPDATE_PROCESS. Every message
		// delivered is queued for polling and also added to the cumulative version log.
		Context.getInstance().messageService.regedit(MessageUtil.WM_UPDATE_PROCESS, new MessageObserver() {
			
			@Override
			public void update(Observable o, Object arg) {
				try {
					// An argument that is not a CoreMsgUpdate fails this cast, lands in the catch
					// and is only logged, so it never reaches the deque.
					CoreMsgUpdate msg = (CoreMsgUpdate)arg;
					mDeque.add(msg);
					VersionManager.versionLogs.append(msg.getMsg()+IOUtils.LINE_SEPARATOR);
				}catch(Exception e) {
					log.error("更新版本错误:",e);
				}
			}
		});
	}
	
	@ResourceCode(resId = "285B416A6DB24AC889C874F75EDCFBC8")
	@ResponseBody
	@RequestMapping(value = "modify", method = RequestMethod.POST)
	public RetVo modify(@RequestBody CoreVersion table) throws Exception {
		coreVersionService.modify(table);
		return RetVo.getNewInstance(retstate.OK, null, null);
	}
	
	@ResourceCode(resId = "285B416A6DB24AC889C874F75EDCFBC8")
	@ResponseBody
	@RequestMapping(value = "add", method = RequestMethod.PUT)
	public RetVo add(@RequestBody CoreVersion table) throws Exception {
		 CoreVersion ret = coreVersionService.addEntity(table);
		return RetVo.getNewInstance(retstate.OK, null, ret);
	}

	@ResourceCode(resId = "285B416A6DB24AC889C874F75EDCFBC8")
	@ResponseBody
	@RequestMapping(value = "remove", method = RequestMethod.DELETE)
	public RetVo remove(@RequestBody Map<String,Object> params) throws Exception {
		// ids is a comma-separated list. For example "a, b,,c" splits to [a, b, c] because entries
		// are trimmed and empty ones dropped.
		String ids = (String)params.get("ids");
		// A blank or missing ids returns an error before the service is called.
		if(StringUtils.isBlank(ids)) {
			return RetVo.getNewInstance(retstate.ERROR, "删除失败：未选择需要删除的平台更新信息", null);
		}
		List<String> rwids = Splitter.on(",").trimResults().omitEmptyStrings().splitToList(ids);
		// The removed count is only logged; the response is OK even when it is 0.
		int count = coreVersionService.removeByIds(rwids);
		log.info("删除平台更新信息，ids = {},total = {}", ids, count);
		return RetVo.getNewInstance(retstate.OK,  null, null);
	}
	
	@ResponseBody
	@RequestMapping(value = "query", method = RequestMethod.POST)
	public RetPageVo query(@RequestParam Map<String,Object> params) throws Exception {
		// All request parameters are passed unfiltered as the query criteria.
		List<CoreVersion> ret = coreVersionService.findList(params);
		return RetPageVo.getNewInstance(retstate.OK, null, ret);
	}
	
	@ResourceCode(resId = "285B416A6DB24AC889C874F75EDCFBC8")
	@ResponseBody
	@RequestMapping(value = "startupdate", method = RequestMethod.POST)
	public RetVo startUpdate(@RequestParam("RWID") String rwid) throws Exception {
			try {
				// Drops messages left over from an earlier run so that pollers see only this
				// update's progress.
				mDeque.clear();
				coreVersionService.startUpdate(rwid);
				CoreVersion ret = coreVersionService.getEntity(rwid);
				// needReBoot is read after the update returns, which means it reflects state left
				// by this run. It decides only the success text; ret is returned either way.
				if(VersionManager.needReBoot.get()) {
					return RetVo.getNewInstance(RetVo.retstate.OK,  "平台更新成功-需要重启服务才能生效.", ret);
				}else {
					return RetVo.getNewInstance(RetVo.retstate.OK,  "平台更新成功", ret);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// Adds the failure's stack trace to the shared log so it appears beside the
				// progress messages. The caller receives only e.getMessage().
				synchronized (VersionManager.class) {
					VersionManager.versionLogs.append(ExceptionUtils.getStackTrace(e));
				}
				log.error("更新发生了错误：", e);
				return RetVo.getNewInstance(RetVo.retstate.ERROR, e.getMessage(), null);
			}

	}	
	
	
	@ResponseBody
	@RequestMapping(value = "/queryupdateprocess", method = RequestMethod.GET)
	public RetVo getUpdateProcess() throws Exception {
		
		List<CoreMsgUpdate> msgs = new ArrayList<>();
		CoreMsgUpdate msg;
		// Polls until the deque is empty, so each message is returned exactly once. Two clients
		// polling at the same time each receive a disjoint share of the messages.
		while ((msg = mDeque.poll()) != null) {
			msgs.add(msg);
		}
		return RetVo.getNewInstance(retstate.OK, "", msgs);

	}
	
	@ResourceCode(resId = "285B416A6DB24AC889C874F75EDCFBC8")
	@ResponseBody
	@RequestMapping(value = "download", method = RequestMethod.GET)
	public void downLoad(@RequestParam String id, HttpServletRequest request, HttpServletResponse response) throws Exception {
		CoreVersion version = coreVersionService.getEntity(id);
		RetVo retVo = RetVo.getNewInstance(retstate.ERROR, "文件下载失败", null);
		boolean isIE = WebUtils.isIEBrowser(request);
		// The JSON (or text/plain for IE) content type is set first, so every error path below
		// writes its JSON body with a matching type.
		setResponseContentTypeAndStatus(response, isIE ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON_UTF8,
				HttpStatus.OK);
		// Both conditions are required: a record must be found and id must be non-blank. Otherwise
		// the response is the "no package info" error.
		if (null != version && !StringUtils.isBlank(id)) {
			String downloadId = request.getParameter("_downloadid");
			// VER_GENGXBLJ holds the web path that upload stored; here it is resolved to a file on
			// disk.
			String fullFileName = FileUitls.getUploadDirRealPath(version.getVER_GENGXBLJ());
			File file = new File(fullFileName);
			if (file.exists() && file.isFile()) {
				InputStream is = null;
				try {
					is = new FileInputStream(file);
					// The name comes from the record. For example, system CORE and version 1.2.0
					// give update_CORE_1.2.0.zip.
					String fileName = "update_"+version.getVER_SUOSXT()+"_"+version.getVER_BANB()+".zip";
					String downloadFileName = WebUtils.getEncodeFileName(fileName);
					response.setHeader("Content-Disposition", "attachment; filename=" + downloadFileName);
					// Switches to a binary body. Non-IE clients get status 201 and IE gets 200.
					setResponseContentTypeAndStatus(response, MediaType.APPLICATION_OCTET_STREAM,
							isIE ? HttpStatus.OK : HttpStatus.CREATED);
					if (StringUtils.isNotBlank(downloadId)) {
						// When _downloadid=42 is given, the cookie is named _downloadid42 with
						// value 42.
						String cookieName = "_downloadid" + downloadId;
						CookieUtil.setCookie(cookieName, downloadId,
								5, request, response);
					}
					IOUtils.copyLarge(is, response.getOutputStream());
					// The stream is closed and set to null so that the finally block does not
					// close it a second time.
					is.close();
					is = null;
					response.flushBuffer();
				} catch (Exception e) {
					log.error("平台更新包下载异常，id = {}", id, e);
					retVo.setMsg("平台更新表下载异常：" + e.getMessage());
					// Restores the JSON content type and status before writing the error. This
					// replaces the octet-stream settings made above.
					setResponseContentTypeAndStatus(response,
							isIE ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON_UTF8, HttpStatus.OK);
					writeJsonToResponse(response, retVo);
					return;
				} finally {
					if (null != is) {
						is.close();
					}
				}
			} else {
				log.error("下载失败，平台更新包不存在，coreVersionPack = {}", JSON.toJSONString(version));
				retVo.setMsg("下载失败，平台更新包不存在");
				writeJsonToResponse(response, retVo);
				return;
			}
		} else {
			log.error("下载失败，无法获取更新包信息，id = {},coreVersionPack = {}", id, JSON.toJSONString(version));
			retVo.setMsg("下载失败，无法获取更新包信息");
			writeJsonToResponse(response, retVo);
			return;
		}
	}
	@ResourceCode(resId = "285B416A6DB24AC889C874F75EDCFBC8")
	@ResponseBody
	@RequestMapping(value = "upload", method = RequestMethod.POST) // Upload a file to the specified directory
	public RetVo upload(@RequestParam Map<String, Object> params,HttpServletRequest request,HttpServletResponse response) throws Exception {
		// RWID is optional and selects between the two branches below.
		String rwid = request.getParameter("RWID");
		// Files are saved under an updates directory. Only the first saved file is used, although
		// more may have been written.
		List<UploadFileVo> ret = commonsUploadEx(FileUitls.SEPARATOR+"updates", request,response);
		if (ret != null && !ret.isEmpty()) {
			CoreVersion entity = null;
			if(StringUtils.isNotBlank(rwid)) {
				entity = coreVersionService.getEntity(rwid); 
				if(entity == null) {
					// The record is missing, so the file just saved is deleted and not left
					// orphaned.
					FileUitls.deleteFile(ret.get(0).getSaveFileName());
					return RetVo.getNewInstance(retstate.ERROR, "上传失败，无法获取更新包信息",null);
				}
				entity.setVER_GENGXBLJ(ret.get(0).getNewFileName());
			}else {
				UploadFileVo ufv = ret.get(0);
				// With no RWID, the package must carry version.json at its root. Its JSON is
				// parsed into the returned entity.
				String strVerJson = FileUitls.readZipFile(ufv.getSaveFileName(), "version.json");
				entity = JSON.parseObject(strVerJson, CoreVersion.class);
				// Both version (VER_BANB) and system (VER_SUOSXT) are required. If either is
				// blank, the file is deleted and the upload is rejected.
				if(entity == null || StringUtils.isBlank(entity.getVER_BANB())
						||StringUtils.isBlank(entity.getVER_SUOSXT())) {
					FileUitls.deleteFile(ufv.getSaveFileName());
					return RetVo.getNewInstance(retstate.ERROR, "上传的文件不是有效的更新包",null);
				}
				entity.setVER_GENGXBLJ(ret.get(0).getNewFileName());
			}
			// Nothing is persisted in this method: the entity, now holding the new file path, is
			// only returned to the caller.
			return RetVo.getNewInstance(retstate.OK, null, entity);
		}else {
			// This is also reached when the request was not multipart, since commonsUploadEx then
			// returns an empty list.
			return RetVo.getNewInstance(retstate.ERROR, "文件上传失败", null);
		}
	}	
	
	
	protected List<UploadFileVo> commonsUploadEx(String rootDir,HttpServletRequest request,HttpServletResponse response) throws IOException {
		List<UploadFileVo> ret = new ArrayList<UploadFileVo>();
		// A resolver is built on each call only to test for multipart. The cast below assumes the
		// framework has already wrapped the request.
		CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(request.getSession().getServletContext());
		if (multipartResolver.isMultipart(request)) {
			MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
							// Get file iterator
			Iterator<String> iterator = multiRequest.getFileNames();
			while (iterator.hasNext()) {
				MultipartFile multiFile = multiRequest.getFile(iterator.next());
				if (multiFile != null) {
					String oldFileName = multiFile.getOriginalFilename();

								//File final path
					String baseFileName = FilenameUtils.getName(oldFileName);
					// The new name is a UUID that keeps the original extension, so "pkg.zip"
					// becomes "<uuid>.zip". A blank original name gives a bare UUID.
					String newFName = UtilServiceImpl.getUUID()+(StringUtils.isBlank(baseFileName)?"" : "."+FileUitls.getFileNameExt(baseFileName));
					String saveFullFileName = FileUitls.getRelativeUploadPath()+File.separator+rootDir+FileUitls.SEPARATOR+newFName;
					// Removes any file already at the target path before it is created again.
					FileUitls.deleteFile(saveFullFileName);
					File file = FileUitls.createFile(saveFullFileName);
					multiFile.transferTo(file);
								

					// The web path is relative to rootDir; this is the value stored later in
					// VER_GENGXBLJ.
					String newWebFileName = FileUitls.formatWebPath(rootDir+FileUitls.SEPARATOR+newFName);
					UploadFileVo fvo = new UploadFileVo(oldFileName, newWebFileName, saveFullFileName);
					ret.add(fvo);
				}
			}
		}
		return ret;
	}
	
	@ResponseBody
	@RequestMapping(value = "queryversion", method = RequestMethod.GET)
	public RetVo queryversion() {
		Map<String,Object> map = new HashMap<>(1);
		map.put("VER_SUOSXT", "CORE");
		CoreVersion coreVersion = coreVersionService.findCurVersion(map);
		// Returns null data, not an error, when no CORE version exists.
		String versionString = coreVersion == null ? null : coreVersion.getVER_BANB();
		return RetVo.getNewInstance(retstate.OK, null, versionString);
	}
	
	@ResponseBody
	@RequestMapping(value = "querybycondition", method = RequestMethod.POST)
	public RetVo queryByCondition(@RequestBody Map<String,Object> params) {
		// The body map is passed unchanged as the search criteria.
		return RetVo.getNewInstance(retstate.OK, null, coreVersionService.findVersion(params));
	}
	
	@ResponseBody
	@RequestMapping(value = "queryssxt", method = RequestMethod.POST)
	public RetVo querySsxt() {
		return RetVo.getNewInstance(retstate.OK, null, coreVersionService.findProject());
	}
	
	
	
}
