/*
 * Runs version packing and version updating, building each run's working directories from the
 * entity it is given. The CoreVersionPack constructor resets a pack temp directory keyed by the
 * pack's RWID. The CoreVersion constructor unzips the update archive and builds one resource per
 * file found in each type subfolder. pack and update hand this manager to VersionPacker or
 * VersionUpdater while holding a lock on the class, so only one pack or update runs at a time in
 * the JVM. Progress messages are tagged with the RWID of whichever entity was given.
 */
package com.quavora.manager.service.version;

import com.quavora.manager.common.CoreMsgUpdate;
import com.quavora.manager.entity.CoreVersion;
import com.quavora.manager.entity.CoreVersionPack;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.message.MessageUtil;
import com.quavora.z1.core.util.FileUitls;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VersionManager {
	/**
	 * Static, so one buffer is shared by every manager.
	 */
	public static StringBuilder versionLogs = new StringBuilder();
	/**
	 * Per-thread flag; update resets it to false on the calling thread before each run.
	 */
	public static ThreadLocal<Boolean> needReBoot  = new ThreadLocal<Boolean>();

	CoreVersionPack coreVersionPack;

	public VersionPackDependMannager dependManager = new VersionPackDependMannager();

	/**
	 * Filled by the update constructor in type order: files, scripts, table models, menu, then
	 * jars.
	 */
	public List<VerionResourceBase> resources = new ArrayList<VerionResourceBase>();

	public static class RessourceBuilder {

		private static Class<?> getResClass(String type) throws Exception {
			// "view" also maps to FileResource; all type matching ignores case, and unknown types
			// throw.
			if (type.equalsIgnoreCase(VersionResourceType.file.Value()) || type.equalsIgnoreCase("view")) {
				return FileResource.class;
			} else if (type.equalsIgnoreCase(VersionResourceType.jar.Value())) {
				return JarResource.class;
			} else if (type.equalsIgnoreCase(VersionResourceType.menu.Value())) {
				return MenuResource.class;
			} else if (type.equalsIgnoreCase(VersionResourceType.script.Value())) {
				return ScriptResource.class;
			} else if (type.equalsIgnoreCase(VersionResourceType.tableModel.Value())) {
				return TableModelResource.class;
			} else {
				throw new Exception("错误的版本type:" + type);
			}
		}

		private static VerionResourceBase innerGenRes(VersionManager manager, Class<?> clazz, String resUrl)
				throws Exception {
			if (clazz.equals(FileResource.class)) {
				return new FileResource(manager, resUrl);
			} else if (clazz.equals(JarResource.class)) {
				return new JarResource(manager, resUrl);
			} else if (clazz.equals(MenuResource.class)) {
				return new MenuResource(manager, resUrl);
			} else if (clazz.equals(ScriptResource.class)) {
				return new ScriptResource(manager, resUrl);
			} else if (clazz.equals(TableModelResource.class)) {
				return new TableModelResource(manager, resUrl);
			}
			throw new Exception("错误的版本资料类型");
		}

		/**
		 * Type string to class to instance; for example, genRes(m, "VIEW", url) returns a
		 * FileResource.
		 */
		public static VerionResourceBase genRes(VersionManager manager, String type, String resUrl) throws Exception {
			Class<?> clazz = getResClass(type);
			return innerGenRes(manager, clazz, resUrl);
		}

		@Deprecated
		public static MenuResource genMenuRes(VersionManager manager, List<String> menuIds) throws Exception {
			return new MenuResource(manager, menuIds);
		}

		public static MenuResource genMenuRes(VersionManager manager, String menuId) throws Exception {
			return new MenuResource(manager, menuId);
		}
	}

	/**
	 * These four paths are set only by the pack constructor and stay null on an update manager.
	 */
	public String packTempdir;
	public String iconsPackTempdir;
	public String packsDir;
	public String tableModelPackTempdir;

	// 打包时候 初始化
	public VersionManager(CoreVersionPack resEntity) throws Exception {
		this.coreVersionPack = resEntity;
		// Timestamp at one-second resolution names the backup folder, so managers created in the
		// same second share it.
		this.backUpFloderName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		initPackDir();
	}

	/**
	 * Any earlier pack directory for the same RWID is deleted first, so every pack starts from an
	 * empty directory.
	 */
	private void initPackDir() throws FileNotFoundException, IOException {
		packsDir = FileUitls.getUploadPath() +FileUitls.SEPARATOR+"packs"+FileUitls.SEPARATOR;
		String srcTempDir =packsDir+this.coreVersionPack.getRWID()+FileUitls.SEPARATOR;
		if (FileUitls.fileExists(srcTempDir)) {
            FileUitls.deleteDirectory(srcTempDir);
        }
		packTempdir = FileUitls.createDir(srcTempDir).getAbsolutePath();
		iconsPackTempdir = this.packTempdir;
		// Table-model JSON files are written to a tableModel subfolder of the pack directory.
		tableModelPackTempdir = this.packTempdir+FileUitls.SEPARATOR+"tableModel";
	}

	CoreVersion coreVersion;
	public String updateTempdir;
	public String updateDir;
	public String updatezipFilePath;
	public String backUpFloderName;

	public VersionManager(CoreVersion coreVersion) throws Exception {
		this.coreVersion = coreVersion;
		this.updateDir = FileUitls.getClassPath();
		this.updatezipFilePath =FileUitls.getCanonicalPath(FileUitls.getUploadPath() + this.coreVersion.getVER_GENGXBLJ());// 版本zip包地址
		// The unzip directory is derived from the zip path by FileUitls.extractFileNamePath.
		this.updateTempdir = FileUitls.getCanonicalPath(FileUitls.extractFileNamePath(updatezipFilePath));// 打包版本解压目录
		this.backUpFloderName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		initUpdate();
	}
	public String getBackupRootDir() throws IOException {
		// Resolves to uploads/updates/backup/<timestamp> for this manager's timestamp.
		String backupRootDir = FileUitls.getCanonicalPath(FileUitls.getUploadPath()+File.separator+"updates"+File.separator+"backup"+File.separator+this.backUpFloderName) ;
		return backupRootDir;
	}
	/**
	 * Needs a manager built from CoreVersionPack; otherwise coreVersionPack is null and this
	 * throws NullPointerException.
	 */
	public void sendPackMessage(String msg) {
		Context.getInstance().messageService.sendMessage(MessageUtil.WM_PACK_PROCESS,
				new CoreMsgUpdate(this.coreVersionPack.getRWID(), msg));
	}

	/**
	 * Needs a manager built from CoreVersion, for the same reason.
	 */
	public void sendUpdateMessage(String msg) {
		Context.getInstance().messageService.sendMessage(MessageUtil.WM_UPDATE_PROCESS,
				new CoreMsgUpdate(this.coreVersion.getRWID(), msg));
	}

	/**
	 * Clears the extract directory, unzips the archive, then scans each type's subfolder.
	 */
	private void initUpdate() throws Exception {
		FileUitls.deleteDirectory(updateTempdir);
		FileUitls.unZip(updatezipFilePath, updateTempdir);
		List<File> files = FileUitls
				.getFiles(updateTempdir + FileUitls.SEPARATOR + VersionResourceType.file.Value());
		for (File f : files) {
			this.resources.add(new FileResource(this, f.getAbsolutePath()));
		}

		List<File> scriptfiles = FileUitls
				.getFiles(updateTempdir +FileUitls.SEPARATOR+ VersionResourceType.script.Value());
		for (File f : scriptfiles) {
			this.resources.add(new ScriptResource(this, f.getAbsolutePath()));
		}

		List<File> tableModelFiles = FileUitls
				.getFiles(updateTempdir +FileUitls.SEPARATOR+ VersionResourceType.tableModel.Value(),".json$");
		for (File f : tableModelFiles) {
			this.resources.add(new TableModelResource(this, f.getAbsolutePath()));
		}
		
		List<File> menuFiles = FileUitls
				.getFiles(updateTempdir +FileUitls.SEPARATOR+ VersionResourceType.menu.Value());
		// A single MenuResource covers the whole menu folder, however many files it holds.
		if(menuFiles.size()>0)
			this.resources.add(new MenuResource(this,"",true));
		
		List<File> jarfiles = FileUitls
				.getFiles(updateTempdir +FileUitls.SEPARATOR+ VersionResourceType.jar.Value());
		for (File f : jarfiles) {
			this.resources.add(new JarResource(this, f.getAbsolutePath()));
		}
	}

	public void pack() throws Exception {
		// Locking on the class object serializes packs and updates across all manager instances.
		synchronized (VersionManager.class) {
			VersionPacker packer = new VersionPacker(this);
			packer.pack();
		}
	}

	public void update() throws Exception {
		// Set before taking the lock, so a waiting thread starts with false.
		needReBoot.set(false);
		synchronized (VersionManager.class) {
			VersionUpdater updater = new VersionUpdater(this);
			updater.update();
		}
	}

}
