/*
 * Supplies server status data: findList returns one key-value map, and findDiscList returns a list
 * of maps.
 */
package com.quavora.manager.service;

import java.util.List;
import java.util.Map;

public interface CoreServerService {
	/**
	 * !!!不要有超过5秒的计算，耗计算的内容要后台计算好，这里仅取出计算好的值
	 * 
	 * @return
	 * @throws Exception
	 */
	Map<String, Object> findList() throws Exception;

	public List<Map<String, Object>> findDiscList() throws Exception;
}
