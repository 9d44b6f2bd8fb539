/*
 * Service contract for large-screen records: on top of the BaseService operations it adds lookup
 * by id or objcode, a check whether an objcode exists, and reading and updating a screen's content
 * by id.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreLargeScreen;
import com.quavora.z1.core.base.BaseService;

import java.util.Map;

public interface CoreLargeScreenService extends BaseService<CoreLargeScreen> {

	CoreLargeScreen findEntityById(String id) throws Exception;

	CoreLargeScreen findEntityByObjcode(String objcode) throws Exception;

	boolean existObjcode(String objcode, String id) throws Exception;

	String findLargeScreenContentById(String id) throws Exception;

	int modifyLargeScreenContentById(Map<String, Object> params) throws Exception;

}
