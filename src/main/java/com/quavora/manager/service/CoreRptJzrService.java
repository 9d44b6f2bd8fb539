/*
 * Service for CoreRptJzr records. It checks, given a record id, whether an objCode or a jiZr is
 * already used; it finds a configuration by jiZr and publishes one by id.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreRptJzr;
import com.quavora.z1.core.base.BaseService;

public interface CoreRptJzrService extends BaseService<CoreRptJzr> {

	public boolean existObjCode(String objCode, String id) throws Exception;

	public boolean existJiZr(String jiZr, String id) throws Exception;

	public CoreRptJzr findRptConfigByJiZr(String jizr) throws Exception;

	public CoreRptJzr publishConfig(String id) throws Exception;
}
