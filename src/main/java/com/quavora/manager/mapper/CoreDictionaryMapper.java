/*
 * Spring repository for CoreDictionary that adds three reads to BaseMapper: detail rows by a code,
 * key-value pairs filtered by a parameter map, and a key-value list that takes no parameters.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreDictionary;
import com.quavora.manager.entity.CoreDictionarymx;
import com.quavora.z1.core.base.BaseKeyValue;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * @describe 数据字典mapper
 * 
 */
@Repository
public interface CoreDictionaryMapper extends BaseMapper<CoreDictionary> {

	/**
	 * @describe 根据编码获得字典明细
	 * @param bm
	 * @return
	 */
	public List<CoreDictionarymx> selectByBm(String bm);

	/**
	 * @describe  根据参数获取数据字典
	 * @param map
	 * @return
	 */
	public List<BaseKeyValue> selectByCondition(Map<String, Object> map);

	/**
	 * Takes no filter, so its result depends on the stored data alone.
	 */
	public List<BaseKeyValue> selectMenu();
}
