package com.quavora.z1.core.util;

import java.util.UUID;

import org.springframework.stereotype.Service;

/**
 * 公共工具服务
 */
@Service
public class UtilServiceImpl {

	/**
	 * 32位大写的新id
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
