/*
 * Menu-icon dependency scanner that reads its resource as a MenuResource through a cast; its
 * doScan currently adds nothing to the packer, so scanning a menu with it contributes no
 * dependencies.
 */
package com.quavora.manager.service.version.scanner.menu;

import com.quavora.manager.service.version.MenuPacker;
import com.quavora.manager.service.version.MenuResource;
import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.manager.service.version.scanner.VersionPackResourceDependScanerBase;

public class MenuIconResScaner extends VersionPackResourceDependScanerBase {
	public MenuIconResScaner(VerionResourceBase verionResource) {
		super(verionResource);
	}

	MenuResource getMenuResource() {
		return (MenuResource) verionResource;
	}

	@Override
	public void doScan(MenuPacker packer) {

	}
}
