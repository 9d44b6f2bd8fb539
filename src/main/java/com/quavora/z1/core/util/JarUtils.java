/*
 * Lists and reads resources under a URL through Spring's resource resolver, so a plain directory,
 * a jar or a Spring Boot nested jar are handled the same way.
 */
package com.quavora.z1.core.util;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 读取目录或jar包（含Spring Boot嵌套jar）中的资源
 */
public class JarUtils {

	/**
	 * 目录URL下路径匹配正则的文件
	 */
	public static List<URL> getFiles(URL dirUrl, String regex) throws Exception {
		List<URL> ret = new ArrayList<>();
		String base = dirUrl.toString();
		for (Resource res : new PathMatchingResourcePatternResolver().getResources(base + (base.endsWith("/") ? "" : "/") + "**/*")) {
			URL url = res.getURL();
			// Directory entries end with "/" and are dropped; the regex must match the whole URL
			// text, e.g. ".*\.sql".
			if (!url.toString().endsWith("/") && url.toString().matches(regex)) {
				ret.add(url);
			}
		}
		return ret;
	}

	public static String readFileContext(URL url, String charset) throws Exception {
		// The whole content is read in the given charset and the stream is closed afterwards.
		try (InputStream in = url.openStream()) {
			return IOUtils.toString(in, charset);
		}
	}
}
