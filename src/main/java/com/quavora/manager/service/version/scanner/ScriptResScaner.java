/*
 * Scanner registered for script resources whose doScan is empty, so scripts add nothing to the
 * packer.
 */
package com.quavora.manager.service.version.scanner;

import com.quavora.manager.service.version.MenuPacker;
import com.quavora.manager.service.version.VerionResourceBase;

/**
 * 分析script资源。
 *
 */
public class ScriptResScaner extends VersionPackResourceDependScanerBase {

	public ScriptResScaner(VerionResourceBase verionResource) {
		super(verionResource);
	}

	@Override
	public void doScan(MenuPacker packer) {
	}
}
