/*
 * Serializable record of one stored upload: the client's file name, the generated path relative to
 * the upload root, and the full path the bytes were written to.
 */
package com.quavora.z1.core.base;

import java.io.Serializable;

/**
 * 上传文件信息：原文件名、web相对路径、保存的完整路径
 */
public class UploadFileVo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String oldFileName;
	/**
	 * catalog/uuid.ext, as built in BaseController.newUploadFile.
	 */
	private String newFileName;
	/**
	 * rootDir joined with newFileName; commonsUploadEx transfers the upload to this location.
	 */
	private String saveFileName;

	public UploadFileVo() {
	}

	public UploadFileVo(String oldFileName, String newFileName, String saveFileName) {
		this.oldFileName = oldFileName;
		this.newFileName = newFileName;
		this.saveFileName = saveFileName;
	}

	public String getOldFileName() {
		return oldFileName;
	}

	public void setOldFileName(String oldFileName) {
		this.oldFileName = oldFileName;
	}

	public String getNewFileName() {
		return newFileName;
	}

	public void setNewFileName(String newFileName) {
		this.newFileName = newFileName;
	}

	public String getSaveFileName() {
		return saveFileName;
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}
}
