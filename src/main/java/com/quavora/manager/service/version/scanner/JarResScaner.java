/*
 * Scanner registered for jar resources whose doScan leaves the packer untouched, so jars
 * contribute no dependencies.
 */
package com.quavora.manager.service.version.scanner;

import com.quavora.manager.service.version.MenuPacker;
import com.quavora.manager.service.version.VerionResourceBase;

/**
 * 分析jar资源。
 *
 */
public class JarResScaner extends VersionPackResourceDependScanerBase {

	public JarResScaner(VerionResourceBase verionResource) {
		super(verionResource);
	}

	@Override
	public void doScan(MenuPacker packer) {

	}

}
