/*
 * Spring repository for CoreRightResLevel that adds a delete and a list read, both driven by a
 * parameter map.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreRightResLevel;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/** 
* 类名称:CoreRightResLevelMapper
*/
@Repository
public interface CoreRightResLevelMapper extends BaseMapper<CoreRightResLevel> {
	void deleteByCondition(Map<String, Object> params);
	List<CoreRightResLevel> selectData(Map<String, Object> params);
}
