/*
 * Service for resource right levels. Beyond BaseService it saves a whole list of entries in one
 * call and builds an SQL condition string from a parameter map.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreRightResLevel;
import com.quavora.z1.core.base.BaseService;

import java.util.List;
import java.util.Map;

public interface CoreRightResLevelService extends BaseService<CoreRightResLevel> {

	void addEntityList(List<CoreRightResLevel> list) throws Exception;

	String getSqlContion(Map<String, Object> map) throws Exception;

}
