/*
 * Publishes the base-date configuration whose RWID the request carries, by delegating to
 * CoreRptJzrService.publishConfig.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.entity.CoreRptJzr;
import com.quavora.manager.service.CoreRptJzrPublishStrategyService;
import com.quavora.manager.service.CoreRptJzrService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 默认发布方案：发布请求中 RWID 那条基准日配置
 */
@Service
public class CoreRptJzrPublishStrategyServiceImpl implements CoreRptJzrPublishStrategyService {
	@Autowired
	private CoreRptJzrService coreRptJzrService;

	@Override
	public CoreRptJzr publish(Map<String, Object> params) throws Exception {
		// A request without RWID passes null as the id.
		return coreRptJzrService.publishConfig((String) params.get("RWID"));
	}
}
