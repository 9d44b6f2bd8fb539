package com.quavora.manager.service;

import com.quavora.manager.entity.CoreRptJzr;

import java.util.Map;

/**
 * Publishes a booking-date rule according to the configured publish strategy.
 */
public interface CoreRptJzrPublishStrategyService {

	/**
	 * 根据配置的发布策略，返回新的自增id
	 * @param params {"jiZr", "修改后的日志记账日期", "jiZrValue", "修改前的日志记账日期", "jzrid": "用户发布的规则padj主键", "orgCode": "用户选择的机构代码", "bbCode", bbCode}
	 * note: "jiZr"的值永远是原始值
	 * @return
	 */
	CoreRptJzr publish(Map<String, Object> params) throws Exception;

}
