package com.quavora.z1.core.context;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

import com.quavora.z1.core.util.FileUitls;

/**
 * 平台上下文：Spring 容器与平台服务的静态入口
 */
public class Context {
	private static final Context INSTANCE = new Context();
	private static ApplicationContext applicationContext;

	public static Context getInstance() {
		return INSTANCE;
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public <T> T getBean(Class<T> clazz) {
		return applicationContext.getBean(clazz);
	}

	public Object getBean(String name) {
		return applicationContext.getBean(name);
	}

	/**
	 * 容器启动时绑定上下文与配置
	 */
	@Component
	public static class Binder implements ApplicationContextAware {
		@Override
		public void setApplicationContext(ApplicationContext ctx) throws BeansException {
			applicationContext = ctx;
			FileUitls.setUploadPath(ctx.getEnvironment().getProperty("quavora.upload-path", "upload"));
		}
	}
}
