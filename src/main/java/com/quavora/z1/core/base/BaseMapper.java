/*
 * Generic persistence contract keyed by a string primary key. BaseServiceImpl calls its Selective
 * insert and update variants.
 */
package com.quavora.z1.core.base;

import java.util.List;
import java.util.Map;

/**
 * 通用mapper，SQL在 mapper/<Mapper名>.xml 中
 */
public interface BaseMapper<T> {
	T selectByPrimaryKey(String id);

	int insert(T record);

	int insertSelective(T record);

	int updateByPrimaryKey(T record);

	int updateByPrimaryKeySelective(T record);

	int deleteByPrimaryKey(String id);

	List<T> selectAll();

	List<T> selectList(Map<String, ?> params);
}
