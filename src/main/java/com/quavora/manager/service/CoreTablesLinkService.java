/*
 * Service for links between table models, with a lookup of the links recorded for a given id.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreTablesLink;
import com.quavora.z1.core.base.BaseService;

import java.util.List;

public interface CoreTablesLinkService extends BaseService<CoreTablesLink> {

	List<CoreTablesLink> findTableLinksById(String id);
}
