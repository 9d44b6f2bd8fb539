/*
 * Shared controller helpers that store uploaded files under fresh random names and write JSON or
 * status headers to the servlet response. commonsUploadEx unwraps the multipart request and, for
 * each file part, asks newUploadFile for a UUID-based name before writing the part to the derived
 * full path. getUploadNewFileName builds the same names against the configured upload root without
 * saving anything. Both paths meet in newUploadFile, so the web path and the disk path are derived
 * in one place.
 */
package com.quavora.z1.core.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.util.WebUtils;

import com.alibaba.fastjson.JSON;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.UtilServiceImpl;

/**
 * controller基础类：上传、下载的公共方法
 */
public class BaseController {

	/**
	 * 保存请求中的上传文件到 rootDir/catalog 下，文件名重新生成
	 */
	protected List<UploadFileVo> commonsUploadEx(String rootDir, String catalog, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		List<UploadFileVo> ret = new ArrayList<UploadFileVo>();
		// A request that is not multipart, or that no multipart resolver parsed, yields null here,
		// and the method returns an empty list rather than failing.
		MultipartHttpServletRequest multiRequest = WebUtils.getNativeRequest(request, MultipartHttpServletRequest.class);
		if (multiRequest == null) {
			return ret;
		}
		Iterator<String> iterator = multiRequest.getFileNames();
		while (iterator.hasNext()) {
			// One form field name can carry several files, so every file under each name is saved.
			for (MultipartFile multiFile : multiRequest.getFiles(iterator.next())) {
				String oldFileName = multiFile.getOriginalFilename();
				// The extension is taken from the client's original name, so a name with no dot
				// gives an empty extension and the saved file gets none.
				UploadFileVo fvo = newUploadFile(rootDir, catalog, FilenameUtils.getExtension(oldFileName), oldFileName);
				// The transfer happens before the entry is added, so a failed write throws out of
				// the method and the caller never receives the list of files already saved.
				multiFile.transferTo(FileUitls.createFile(fvo.getSaveFileName()));
				ret.add(fvo);
			}
		}
		return ret;
	}

	/**
	 * 在上传目录的 catalog 下生成新文件名
	 */
	protected UploadFileVo getUploadNewFileName(String catalog, String extension, String fileName) throws Exception {
		return newUploadFile(FileUitls.getRelativeUploadPath(), catalog, extension, fileName);
	}

	private UploadFileVo newUploadFile(String rootDir, String catalog, String extension, String fileName) {
		// Example: extension "pdf" gives "<uuid>.pdf", while a blank extension gives the bare UUID
		// with no trailing dot.
		String newFName = UtilServiceImpl.getUUID() + (StringUtils.isBlank(extension) ? "" : "." + extension);
		String newWebFileName = FileUitls.formatWebPath(catalog + FileUitls.SEPARATOR + newFName);
		// The full save path is rootDir joined with the web path built just above, so both values
		// name the same file.
		String saveFullFileName = FileUitls.formatWebPath(rootDir + FileUitls.SEPARATOR + newWebFileName);
		return new UploadFileVo(fileName, newWebFileName, saveFullFileName);
	}

	protected void setResponseContentTypeAndStatus(HttpServletResponse response, MediaType mediaType, HttpStatus status) {
		response.setContentType(mediaType.toString());
		// Both response helpers fix the charset to UTF-8 whatever media type is passed.
		response.setCharacterEncoding("UTF-8");
		response.setStatus(status.value());
	}

	protected void writeJsonToResponse(HttpServletResponse response, RetVo retVo) throws Exception {
		response.setContentType(MediaType.APPLICATION_JSON_VALUE);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(JSON.toJSONString(retVo));
		// The writer is flushed but not closed, which leaves finishing the response to the
		// container.
		response.getWriter().flush();
	}
}
