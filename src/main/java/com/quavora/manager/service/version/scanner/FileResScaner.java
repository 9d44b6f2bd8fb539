/*
 * Scanner registered for file resources whose scan adds no dependencies to the packer.
 */
package com.quavora.manager.service.version.scanner;

import com.quavora.manager.service.version.MenuPacker;
import com.quavora.manager.service.version.VerionResourceBase;

public class FileResScaner extends VersionPackResourceDependScanerBase {

	public FileResScaner(VerionResourceBase verionResource) {
		super(verionResource);
	}

	@Override
	public void doScan(MenuPacker packer) {
	}

}
