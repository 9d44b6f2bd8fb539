/*
 * Spring repository for CoreDictionarymx that adds to BaseMapper a delete, a max-sort lookup,
 * counts keyed by a dictionary or parent id, and a list read filtered by a map.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreDictionarymx;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/** 
* 类名称:CoreDictionarymxMapper
*/
@Repository
public interface CoreDictionarymxMapper extends BaseMapper<CoreDictionarymx>{

	int deleteByDictionaryId(String dicId);

	/**
	 * Returns a boxed Integer, so a null result must be checked before unboxing; the argument is
	 * bound under the name ZDZ_DICTIONARYID.
	 */
	Integer getMaxSortByDictionaryId(@Param("ZDZ_DICTIONARYID") String dicId);
	Long getDictionarymxTotalByDictionaryId(Map<String,Object> mapParams) throws Exception;
	Long getChildrenTotalByParentId(@Param("SYS_PARENTID") String parentId);
	
	List<CoreDictionarymx> selectListTree(Map<String, Object> mapParams);
}
