/*
 * Service for table index definitions, with a lookup of all indexes that belong to one table id.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreTablesIndex;
import com.quavora.z1.core.base.BaseService;

import java.util.List;

public interface CoreTablesIndexService extends BaseService<CoreTablesIndex> {

	List<CoreTablesIndex> findIndexsByTableId(String id);

}
