/*
 * Default service that forwards each operation to the injected BaseMapper for the same entity
 * type. findList first arms PageHelper from the page and limit entries, so the mapper's next query
 * is paged. removeByIds deletes ids one at a time and adds up the counts.
 */
package com.quavora.z1.core.base;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import com.github.pagehelper.PageHelper;

/**
 * 通用服务实现，按实体类型注入对应的mapper
 */
public class BaseServiceImpl<T> implements BaseService<T> {

	@Autowired
	protected BaseMapper<T> mapper;

	@Override
	public T addEntity(T entity) throws Exception {
		// The row count from the insert is dropped and the same instance is returned, so any key
		// the mapper sets on it is visible to the caller.
		mapper.insertSelective(entity);
		return entity;
	}

	@Override
	public int modify(T entity) throws Exception {
		return mapper.updateByPrimaryKeySelective(entity);
	}

	@Override
	public T getEntity(String id) throws Exception {
		return mapper.selectByPrimaryKey(id);
	}

	/**
	 * 参数中有 page、limit 时分页查询
	 */
	@Override
	public List<T> findList(Map<String, Object> params) throws Exception {
		// startPage must run immediately before selectList, because PageHelper applies only to the
		// next query on the current thread.
		startPage(params);
		return mapper.selectList(params);
	}

	/**
	 * 参数中有 page、limit 时，下一个查询按页取
	 */
	protected static void startPage(Map<String, ?> params) {
		Object page = params == null ? null : params.get("page");
		Object limit = params == null ? null : params.get("limit");
		if (page != null && limit != null) {
			// Values are parsed from their string form: page "2" with limit "20" selects rows 21
			// to 40, and a non-numeric value throws NumberFormatException.
			PageHelper.startPage(Integer.parseInt(page.toString()), Integer.parseInt(limit.toString()));
		}
	}

	public List<T> findAll() throws Exception {
		return mapper.selectAll();
	}

	@Override
	public int removeById(String id) throws Exception {
		return mapper.deleteByPrimaryKey(id);
	}

	@Override
	public int removeByIds(List<String> ids) throws Exception {
		int count = 0;
		// A null list throws NullPointerException, and an empty one returns 0.
		for (String id : ids) {
			count += removeById(id);
		}
		return count;
	}
}
