package com.quavora.z1.core.message;

/**
 * 消息主题
 */
public class MessageUtil {
	/** 平台初始化进度 */
	public static final String WM_INIT_PROCESS = "WM_INIT_PROCESS";
	/** 排序字段更新进度 */
	public static final String WM_UPDATE_SYSSORT_PROCESS = "WM_UPDATE_SYSSORT_PROCESS";
	/** 平台更新进度 */
	public static final String WM_UPDATE_PROCESS = "WM_UPDATE_PROCESS";
	/** 版本打包进度 */
	public static final String WM_PACK_PROCESS = "WM_PACK_PROCESS";
}
