/*
 * Service for CoreRes function records that adds a list lookup from a parameter map, bulk removal
 * of a CoreRes list returning a RetVo, and an options lookup by id.
 */
package com.quavora.manager.service;

import com.quavora.admin.entity.CoreRes;
import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.base.RetVo;

import java.util.List;
import java.util.Map;

/**
 * 功能模块 Service，对应表CORE_RES
 * 
 */
public interface CoreFunctionService extends BaseService<CoreRes> {

	List<CoreRes> findFunctionList(Map<String, Object> params);

	RetVo removeByObjs(List<CoreRes> coreresList) throws Exception;
	
	CoreRes findFunctionOptions(String id);

}
