/*
 * Writes operation log rows through CoreSyslogService, looked up from the Spring context on every
 * call, and passes debug messages to SLF4J.
 */
package com.quavora.z1.core.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.CoreSyslog;
import com.quavora.z1.core.security.service.CoreSyslogService;

/**
 * 平台日志：操作日志写入系统日志表（CORE_SYSLOG）
 */
public class LogService {
	private static final Logger LOG = LoggerFactory.getLogger(LogService.class);

	/**
	 * 记录操作日志
	 * @param level 1 信息 2 警告 3 错误
	 */
	public void log(String content, String module, String operation, short level) throws Exception {
		CoreSyslog log = new CoreSyslog();
		log.setMIAOS(content);
		log.setMOKMC(module);
		log.setCAOZMC(operation);
		log.setRIZJB(level);
		// Needs the Spring context bound in Context, otherwise this throws NullPointerException;
		// any failure while saving propagates to the caller.
		Context.getInstance().getBean(CoreSyslogService.class).addEntity(log);
	}

	public void debug(String format, Object arg) {
		LOG.debug(format, arg);
	}
}
