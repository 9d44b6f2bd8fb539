/*
 * Both checks fail every time. The system check returns an ERROR RetVo naming the system, while
 * the settings check throws, so callers see two different failure styles.
 */
package com.quavora.z1.core.security.license;

import com.quavora.manager.entity.CoreSysOpt;
import com.quavora.z1.core.base.RetVo;

/**
 * 授权检查。本程序不带授权文件，需要授权的操作一律拒绝。
 */
public class LicenseService {

	/**
	 * 所属系统的授权
	 */
	public static RetVo checkLicenseSuosxt(String suosxt) {
		return RetVo.getNewInstance(RetVo.retstate.ERROR, "系统[" + suosxt + "]未授权", null);
	}

	/**
	 * 修改平台设置的授权
	 */
	public static void checkModifySysOpt(CoreSysOpt opt) throws Exception {
		throw new Exception("未授权，不能修改平台设置");
	}
}
