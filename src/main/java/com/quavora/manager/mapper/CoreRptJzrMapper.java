/*
 * Spring repository for CoreRptJzr that adds a count filtered by a parameter map and a list read
 * keyed by JIZR.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreRptJzr;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/** 
* 类名称:CoreRptJzrMapper
*/
@Repository
public interface CoreRptJzrMapper extends BaseMapper<CoreRptJzr>{
	/**
	 * Boxed Integer, so check for null before unboxing.
	 */
	Integer selectCountByCond(Map<String, Object> param) ;
	
	List<CoreRptJzr> selectRptConfigByJiZr(@Param("JIZR")String jizr);
	
	
}
