/*
 * Process-wide singleton giving static access to the Spring ApplicationContext and the platform
 * services. The message, script, log and file services exist as soon as the class loads. Config
 * and the upload path are set when Spring hands the context to the nested Binder, and the
 * security, util and cache services only after all singletons are created. Code running before
 * those points sees null in the later fields.
 */
package com.quavora.z1.core.context;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.cache.CacheManager;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

import com.alibaba.fastjson.util.TypeUtils;
import com.quavora.z1.core.cache.CacheService;
import com.quavora.z1.core.config.ConfigService;
import com.quavora.z1.core.filesystem.FileSystemService;
import com.quavora.z1.core.log.LogService;
import com.quavora.z1.core.message.MessageService;
import com.quavora.z1.core.script.ScriptEngineService;
import com.quavora.z1.core.security.SecurityServiceImpl;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.UtilServiceImpl;

/**
 * 平台上下文：Spring 容器与平台服务的静态入口。
 * messageService 在容器创建前即可用（控制器构造时注册消息），其余服务在容器启动后绑定。
 */
public class Context {
	/**
	 * Created eagerly with the class, so getInstance never returns null.
	 */
	private static final Context INSTANCE = new Context();
	/**
	 * Set only by Binder, so both getBean methods throw NullPointerException until then.
	 */
	private static ApplicationContext applicationContext;

	static {
		// 实体属性名（RWID、MX_BIANH）在JSON中保持原样
		TypeUtils.compatibleWithJavaBean = true;
	}

	public final MessageService messageService = new MessageService();
	public final ScriptEngineService scriptEngineService = new ScriptEngineService();
	public final LogService logService = new LogService();
	public final FileSystemService fileSystemService = new FileSystemService();
	/**
	 * Non-final fields filled by Binder; read them only after startup completes.
	 */
	public CacheService cacheService;
	public ConfigService config;
	public SecurityServiceImpl securityService;
	public UtilServiceImpl utilService;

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
	 * 容器启动时绑定上下文、配置与服务
	 */
	@Component
	public static class Binder implements ApplicationContextAware, SmartInitializingSingleton {
		@Override
		public void setApplicationContext(ApplicationContext ctx) throws BeansException {
			applicationContext = ctx;
			// The cast throws ClassCastException if the context is not configurable.
			INSTANCE.config = new ConfigService(((ConfigurableApplicationContext) ctx).getEnvironment());
			// The upload root defaults to "upload" when quavora.upload-path is unset.
			FileUitls.setUploadPath(ctx.getEnvironment().getProperty("quavora.upload-path", "upload"));
		}

		@Override
		public void afterSingletonsInstantiated() {
			// Deferred until all singletons exist, so the beans are fully built when looked up; a
			// missing bean of any of these types fails startup here.
			INSTANCE.securityService = applicationContext.getBean(SecurityServiceImpl.class);
			INSTANCE.utilService = applicationContext.getBean(UtilServiceImpl.class);
			INSTANCE.cacheService = new CacheService(applicationContext.getBean(CacheManager.class));
		}
	}
}
