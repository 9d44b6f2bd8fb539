package com.quavora.z1.core.util;

import java.io.File;
import java.io.IOException;

/**
 * 文件、路径工具
 */
public class FileUitls {
	public static final String SEPARATOR = "/";

	/** 上传根目录（绝对路径，以 / 结尾），由配置 quavora.upload-path 设置 */
	private static String uploadPath = formatWebPath(new File("upload").getAbsolutePath()) + SEPARATOR;

	public static void setUploadPath(String path) {
		uploadPath = formatWebPath(new File(path).getAbsolutePath()) + SEPARATOR;
	}

	public static String getUploadPath() {
		return uploadPath;
	}

	public static String getRelativeUploadPath() {
		return uploadPath;
	}

	public static String formatWebPath(String path) {
		return path.replace('\\', '/').replaceAll("/{2,}", "/");
	}

	public static File createFile(String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}
}
