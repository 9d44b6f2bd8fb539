/*
 * Reads text files as UTF-8, from disk or from the classpath when the path points inside a jar,
 * and creates files through FileUitls.
 */
package com.quavora.z1.core.filesystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import com.quavora.z1.core.util.FileUitls;

/**
 * 本地文件存储；jar包内的路径（…jar!/路径）按类路径资源读取
 */
public class FileSystem {

	public String readFileToString(String path) throws IOException {
		// Example: "app.jar!/BOOT-INF/classes!/tpl/a.txt" splits at the last "!/" and loads
		// "tpl/a.txt", with backslashes turned into slashes before the lookup.
		int inJar = path.lastIndexOf("!/");
		if (inJar < 0) {
			return FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
		}
		try (InputStream in = FileSystem.class.getClassLoader().getResourceAsStream(path.substring(inJar + 2).replace('\\', '/'))) {
			if (in == null) {
				throw new IOException("文件不存在：" + path);
			}
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	public File createFile(String path) throws IOException {
		return FileUitls.createFile(path);
	}
}
