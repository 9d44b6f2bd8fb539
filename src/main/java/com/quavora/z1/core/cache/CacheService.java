/*
 * Thin wrapper that reads and writes entries in named Spring caches through the CacheManager given
 * at construction.
 */
package com.quavora.z1.core.cache;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

/**
 * 按名称存取Spring缓存
 */
public class CacheService {
	private final CacheManager cacheManager;

	public CacheService(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	public Object get(String cacheName, String key) {
		// getCache returns null for an unknown cache name, which makes this line throw
		// NullPointerException; a missing key, or a stored null, gives null.
		Cache.ValueWrapper value = cacheManager.getCache(cacheName).get(key);
		return value == null ? null : value.get();
	}

	public void put(String cacheName, String key, Object value) {
		cacheManager.getCache(cacheName).put(key, value);
	}
}
