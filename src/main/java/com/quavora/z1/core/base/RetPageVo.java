/*
 * RetVo variant that also reports a row total.
 */
package com.quavora.z1.core.base;

import java.util.List;

import com.github.pagehelper.Page;

/**
 * 列表查询结果：行与总数
 */
public class RetPageVo extends RetVo {
	private static final long serialVersionUID = 1L;

	private long total;

	/**
	 * A PageHelper Page gives its full query count and a plain List gives its size; any other
	 * object leaves the total at 0. Page is checked first because it is itself a List.
	 */
	public static RetPageVo getNewInstance(retstate state, String msg, Object obj) {
		RetPageVo ret = fill(new RetPageVo(), state, msg, obj);
		if (obj instanceof Page) {
			ret.total = ((Page<?>) obj).getTotal();
		} else if (obj instanceof List) {
			ret.total = ((List<?>) obj).size();
		}
		return ret;
	}

	public long getTotal() {
		return total;
	}
}
