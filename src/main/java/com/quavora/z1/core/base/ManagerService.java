/*
 * Lifecycle contract for platform modules: init starts a module and unInit stops it.
 */
package com.quavora.z1.core.base;

/**
 * 平台模块服务：启动、停止
 */
public interface ManagerService {
	void init();

	void unInit();
}
