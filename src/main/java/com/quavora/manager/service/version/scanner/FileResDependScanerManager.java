/*
 * Keeps a static registry from each version-resource class to the scanner classes that find its
 * dependencies, and builds scanner instances from it. Call init first: it clears the map and
 * registers four scanners for menus and one each for jar, file and script resources.
 * getScanerInstances then looks up the resource's runtime class and creates one scanner per
 * registered class, in registration order.
 */
package com.quavora.manager.service.version.scanner;

import com.quavora.manager.service.version.FileResource;
import com.quavora.manager.service.version.JarResource;
import com.quavora.manager.service.version.MenuResource;
import com.quavora.manager.service.version.ScriptResource;
import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.manager.service.version.scanner.menu.MenuIconResScaner;
import com.quavora.manager.service.version.scanner.menu.MenuTableModelScaner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分析项目中需要扫面的资源。
 *
 */
public class FileResDependScanerManager {

	/**
	 * Shared by every caller; regeditScaner adds to it and clear empties it.
	 */
	static Map<Class<?>, List<Class<?>>> fileResScaners = new HashMap<>();

	/**
	 * Creates the list on first registration. A scanner registered twice for the same resource is
	 * kept twice, so it is also instantiated twice.
	 */
	public static void regeditScaner(Class<?> fileResClass, Class<?> scanerClass) {
		if (!fileResScaners.containsKey(fileResClass)) {
			fileResScaners.put(fileResClass, new ArrayList<>());
		}
		fileResScaners.get(fileResClass).add(scanerClass);
	}

	public static void regeditScaner(Class<?> fileResClass, Class<?>[] scanerClass) {
		for (int i = 0; i < scanerClass.length; i++) {
			regeditScaner(fileResClass, scanerClass[i]);
		}
	}

	public static void clear() {
		fileResScaners.clear();
	}

	/**
	 * Returns null for a class that was never registered.
	 */
	public static List<Class<?>> getScaners(Class<?> versionResourceClass) {
		return fileResScaners.get(versionResourceClass);
	}

	/**
	 * 根据文件资源类型，生成所有对应的扫描器，
	 * 
	 * @return
	 * @throws Exception
	 */
	public static List<VersionPackResourceDependScanerBase> getScanerInstances(VerionResourceBase verionResource)
			throws Exception {
		// The lookup uses the exact runtime class, so a subclass of a registered resource type
		// finds no entry of its own.
		List<Class<?>> clazzs = getScaners(verionResource.getClass());
		List<VersionPackResourceDependScanerBase> ret = new ArrayList<VersionPackResourceDependScanerBase>();
		for (int i = 0; i < clazzs.size(); i++) {
			// Each scanner class must declare a constructor taking exactly VerionResourceBase,
			// because getDeclaredConstructor matches parameter types exactly.
			VersionPackResourceDependScanerBase inst = (VersionPackResourceDependScanerBase) clazzs.get(i)
					.getDeclaredConstructor(VerionResourceBase.class).newInstance(verionResource);
			ret.add(inst);

		}
		return ret;
	}

	public static void init() {
		// Clearing first stops repeated init calls from appending duplicate entries.
		clear();
		FileResDependScanerManager.regeditScaner(MenuResource.class, new Class<?>[] { MenuTableModelScaner.class,
				MenuIconResScaner.class, PageModelScaner.class, SysOptionScaner.class });
		FileResDependScanerManager.regeditScaner(JarResource.class, new Class<?>[] { JarResScaner.class });
		FileResDependScanerManager.regeditScaner(FileResource.class, new Class<?>[] { FileResScaner.class });
		FileResDependScanerManager.regeditScaner(ScriptResource.class, new Class<?>[] { ScriptResScaner.class });
		
	}

}
