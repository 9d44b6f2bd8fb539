package com.quavora.z1.core.security.service;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.security.entity.CoreSyslog;

/**
 * 系统日志服务，平台日志（Context.logService）经它写入
 */
public interface CoreSyslogService extends BaseService<CoreSyslog> {
}
