/*
 * Spring component that hands out new row keys, each one produced by UtilServiceImpl.getUUID.
 */
package com.quavora.z1.core.base;

import org.springframework.stereotype.Component;

import com.quavora.z1.core.util.UtilServiceImpl;

/**
 * 数据行主键生成
 */
@Component
public class DbKeyIdGenerator {
	public String generateId() {
		return UtilServiceImpl.getUUID();
	}
}
