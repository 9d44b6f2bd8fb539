/*
 * Reads settings from the live Spring Environment and writes single keys to
 * config/application.properties, relative to the working directory. Writes do not touch the
 * running Environment, so getConfigInfo keeps returning the value loaded at startup. getConfigs
 * lists the datasource keys found in application sources, leaving out password keys.
 */
package com.quavora.z1.core.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.TreeMap;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;

/**
 * 平台配置：读取当前配置，保存到工作目录的 config/application.properties（下次启动生效）
 */
public class ConfigService {
	static final String CONFIG_FILE = "config/application.properties";
	private final ConfigurableEnvironment env;

	public ConfigService(ConfigurableEnvironment env) {
		this.env = env;
	}

	public String getConfigInfo(String key) {
		return env.getProperty(key);
	}

	public void setConfigInfo(String key, String value) throws Exception {
		// The whole file is read, updated and rewritten, so other keys survive, but
		// Properties.store drops the file's comments and original ordering.
		File file = new File(CONFIG_FILE);
		Properties props = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			}
		}
		// A null value is stored as an empty string.
		props.setProperty(key, value == null ? "" : value);
		// Creates the config directory if it is absent, so the first save works in a fresh working
		// directory.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		}
	}

	/**
	 * 配置文件中的数据源配置，不含密码
	 */
	public TreeMap<String, Object> getConfigs() {
		TreeMap<String, Object> ret = new TreeMap<>();
		env.getPropertySources().forEach(ps -> {
			// Only enumerable sources whose names contain "application" are scanned for key names,
			// so keys defined only in system properties or environment variables are not listed.
			if (ps instanceof EnumerablePropertySource && ps.getName().contains("application")) {
				for (String key : ((EnumerablePropertySource<?>) ps).getPropertyNames()) {
					if (key.startsWith("spring.datasource.") && !key.endsWith("password")) {
						// The value is resolved through the whole Environment, so a
						// higher-priority source can override the file's text. putIfAbsent keeps
						// the first occurrence when several application sources share a key.
						ret.putIfAbsent(key, env.getProperty(key));
					}
				}
			}
		});
		return ret;
	}
}
