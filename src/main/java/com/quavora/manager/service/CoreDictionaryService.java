package com.quavora.manager.service;

import com.quavora.manager.entity.CoreDictionary;
import com.quavora.manager.entity.CoreDictionarymx;
import com.quavora.z1.core.base.BaseKeyValue;
import com.quavora.z1.core.base.BaseService;

import java.util.List;
import java.util.Map;

public interface CoreDictionaryService  extends BaseService<CoreDictionary>{

	/**
	 * 获取数据字典(包含字典明细)集合
	 * 
	 * @return 数据字典(包含字典明细)集合
	 * @throws Exception
	 *             Exception
	 */
	List<BaseKeyValue> getDictionary(Map<String, Object> params) throws Exception;

	/**
	 * 查询字典明细表
	 * 
	 * @return 集合
	 * @throws Exception
	 *             Exception
	 */
	List<CoreDictionarymx> findDictionaryMX(Map<String, Object> params) throws Exception;

	/**
	 * 根据CODE查询字典明细表
	 * 
	 * @return 集合
	 * @throws Exception
	 *             Exception
	 */
	List<CoreDictionarymx> findDictionaryMXByCode(String code) throws Exception;

	/**
	 * Dictionary entries used for menus, with no filter parameters.
	 */
	List<BaseKeyValue> getMenuDictionary();

}
