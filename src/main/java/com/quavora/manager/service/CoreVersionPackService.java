/*
 * Service for version packs. It reads a pack's resource file tree by type, returns the pack as a
 * map, reads its log, and zips a pack. All of these address the pack by rwid except zipping, which
 * takes the entity.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreVersionPack;
import com.quavora.manager.service.version.FileResourceItem;
import com.quavora.z1.core.base.BaseService;

import java.util.List;
import java.util.Map;

public interface CoreVersionPackService extends BaseService<CoreVersionPack> {

	/**
	 * Reads the file tree of the resources of the given type.
	 */
	List<FileResourceItem> readDirTree(String rwid, String type) throws Exception;

	Map<String, Object> findVersionPackJson(String rwid, String readonly) throws Exception;

	void zipVersionPack(CoreVersionPack cvp) throws Exception;

	String findVersionPackLog(String rwid) throws Exception;

}
