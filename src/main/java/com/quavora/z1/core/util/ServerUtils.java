/*
 * Reports whole-system CPU load as a rounded percentage.
 */
package com.quavora.z1.core.util;

import java.lang.management.ManagementFactory;

import com.sun.management.OperatingSystemMXBean;

/**
 * 服务器信息
 */
public class ServerUtils {

	/**
	 * 整个系统的CPU使用率（百分比，整数）
	 */
	public long getCpuInfo() throws Exception {
		OperatingSystemMXBean osmxb = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		double load = osmxb.getCpuLoad();
		// getCpuLoad gives a negative value when no reading is available yet, often on the first
		// call, so it waits half a second and asks once more.
		if (load < 0) {
			Thread.sleep(500);
			load = osmxb.getCpuLoad();
		}
		// A value still negative counts as 0; otherwise 0.237 becomes 24.
		return Math.round(Math.max(load, 0) * 100);
	}
}
