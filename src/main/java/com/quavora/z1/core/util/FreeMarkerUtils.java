/*
 * Renders FreeMarker templates from the class path into strings, reusing one Configuration for
 * each base class and template directory. It also exposes a class's static members so templates
 * can call them.
 */
package com.quavora.z1.core.util;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import freemarker.cache.ClassTemplateLoader;
import freemarker.ext.beans.BeansWrapper;
import freemarker.ext.beans.BeansWrapperBuilder;
import freemarker.template.Configuration;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModelException;

/**
 * FreeMarker模板（DDL等）处理
 */
public class FreeMarkerUtils {
	/**
	 * Shared across threads, so the concurrent map keeps computeIfAbsent from racing; each
	 * Configuration also caches its parsed templates.
	 */
	private static final Map<String, Configuration> CONFIGS = new ConcurrentHashMap<>();

	/**
	 * 用 base 类所在的类路径目录 dir 中的模板 path 生成文本
	 */
	public static String freeMarkerPorcessfile(String path, Map<String, Object> model, Class<?> base, String dir)
			throws IOException, TemplateException {
		// The key is the class name followed by dir, so each class and directory pair builds its
		// settings once.
		Configuration cfg = CONFIGS.computeIfAbsent(base.getName() + dir, k -> {
			Configuration c = new Configuration(Configuration.VERSION_2_3_31);
			c.setTemplateLoader(new ClassTemplateLoader(base, dir));
			c.setDefaultEncoding("UTF-8");
			// "computer" prints numbers without grouping, e.g. 12345 as "12345" rather than
			// "12,345", which matters for DDL text.
			c.setNumberFormat("computer");
			return c;
		});
		// A path that repeats the loader directory has it stripped, e.g. dir "/ddl/" and path
		// "/ddl/mysql/t.ftl" give "mysql/t.ftl".
		String name = path.startsWith(dir) ? path.substring(dir.length()) : path;
		StringWriter out = new StringWriter();
		cfg.getTemplate(name).process(model, out);
		return out.toString();
	}

	public static TemplateModel getStaticModel(Class<?> clazz) throws TemplateModelException {
		BeansWrapper wrapper = new BeansWrapperBuilder(Configuration.VERSION_2_3_31).build();
		// Returns the static-members model for clazz, to be put in a template model so templates
		// can call the class's static methods; a new wrapper is built on each call.
		return wrapper.getStaticModels().get(clazz.getName());
	}
}
