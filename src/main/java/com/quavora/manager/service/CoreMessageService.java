/*
 * Lists process-related items. The no-argument finders return rows as key-value maps. The List
 * variants take a filter map and return CoreMessageServiceImpl.FindProcessVo entries, so this
 * interface depends on its own implementation class for that value type.
 */
package com.quavora.manager.service;

import com.quavora.manager.service.impl.CoreMessageServiceImpl;

import java.util.List;
import java.util.Map;

public interface CoreMessageService {

	public List<Map<String, Object>> findDaib();

	public List<Map<String, Object>> findProcessIng();

	/**
	 * designModel returns a single debug entry instead of the finished items.
	 */
	public List<Map<String, Object>> findfinish(Boolean designModel);

	public List<Map<String, Object>> findSelf();

	public List<Map<String, Object>> findParticipated();

	/**
	 * The filter keys are whatever the implementation reads from the map; this interface fixes
	 * none of them.
	 */
	List<CoreMessageServiceImpl.FindProcessVo> findDaibList(Map<String, Object> map);

	List<CoreMessageServiceImpl.FindProcessVo> findProcessIngList(Map<String, Object> map);

	List<CoreMessageServiceImpl.FindProcessVo> findFinishList(Map<String, Object> map);

	List<CoreMessageServiceImpl.FindProcessVo> findCopytoList(Map<String, Object> map);
}
