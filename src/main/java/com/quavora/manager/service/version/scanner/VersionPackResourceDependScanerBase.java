/*
 * Abstract base for resource dependency scanners: it holds the resource being scanned. Subclasses
 * implement doScan to add what they find to a MenuPacker.
 */
package com.quavora.manager.service.version.scanner;

import com.quavora.manager.service.version.MenuPacker;
import com.quavora.manager.service.version.VerionResourceBase;

/**
 * 寻找资源依赖
 *
 */
public abstract class VersionPackResourceDependScanerBase {
	public VerionResourceBase verionResource;

	/**
	 * Leaves verionResource null; the manager builds scanners only through the one-argument
	 * constructor.
	 */
	public VersionPackResourceDependScanerBase() {
		super();
	}

	public VersionPackResourceDependScanerBase(VerionResourceBase verionResource) {
		this.verionResource = verionResource;
	}

	abstract public void doScan(MenuPacker packer) throws Exception;
}
