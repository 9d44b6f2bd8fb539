/*
 * Generic service contract for one entity type: create, update, fetch by id, filtered list, and
 * removal by one id or many, with every method free to throw.
 */
package com.quavora.z1.core.base;

import java.util.List;
import java.util.Map;

/**
 * 通用服务接口
 */
public interface BaseService<T> {
	T addEntity(T entity) throws Exception;

	int modify(T entity) throws Exception;

	T getEntity(String id) throws Exception;

	List<T> findList(Map<String, Object> params) throws Exception;

	int removeById(String id) throws Exception;

	int removeByIds(List<String> ids) throws Exception;
}
