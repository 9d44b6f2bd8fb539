/*
 * Holds one Groovy check for a data source operation; verif returns null when the check passes and
 * msg when it fails.
 */
package com.quavora.manager.entity;

import java.util.Map;

import com.quavora.z1.core.context.Context;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据源操作的校验：Groovy公式 formula 对参数返回 true 时通过，否则为错误信息 msg；priority 小的先校验
 */
@Getter
@Setter
public class CoreDaoVerification {
	private String name;
	private Integer priority = 0;
	private String formula;
	private String msg;

	/**
	 * Only a result equal to Boolean.TRUE passes; false, null or any non-Boolean result returns
	 * msg.
	 */
	public String verif(Map<String, Object> values) throws Exception {
		return Boolean.TRUE.equals(Context.getInstance().scriptEngineService.evalGroovyScript(formula, values).getObj()) ? null : msg;
	}
}
