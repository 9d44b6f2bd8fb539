/*
 * Service for versions. startUpdate starts an update for one record. Helper steps back up source
 * files into a backup path, pack that backup directory, and derive the backup root directory and
 * its name. Queries return the current version, version lists and project names.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreVersion;
import com.quavora.z1.core.base.BaseService;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface CoreVersionService extends BaseService<CoreVersion> {
	/**
	 * 
	 * @Title: startUpdate
	 * @param rwid
	 * @return
	 * @throws Exception
	 * @return: CoreVersion
	 */
	CoreVersion startUpdate(String rwid) throws Exception;

	void backupSourceFiles(String updateRootDir, String bakPath) throws Exception;

	void packBackupDirFiles(String bakPath) throws Exception;

	String getBackupRootDir(Date d) throws Exception;

	String getBackupRootDirName(String bakPath) throws Exception;

	public CoreVersion findCurVersion(Map<String, Object> params);

	public List<CoreVersion> findVersion(Map<String, Object> params);

	public List<String> findProject();

}
