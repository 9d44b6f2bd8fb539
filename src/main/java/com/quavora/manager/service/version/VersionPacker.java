/*
 * Builds an upgrade package for the version record held by the VersionManager. pack() empties the
 * shared static log, checks that a user is logged in, turns the record's VERP_JSON into
 * dependencies and lets each one scan itself. It then has the dependency manager pack, writes a
 * version.json description, zips the temp directory and stores the update time and zip path on the
 * record. Messages go out through manager.sendPackMessage along the way, and the collected log is
 * appended to the record's stored log.
 */
package com.quavora.manager.service.version;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.entity.CoreVersionPack;
import com.quavora.manager.mapper.CoreVersionPackMapper;
import com.quavora.manager.service.CoreVersionPackService;
import com.quavora.manager.service.version.scanner.FileResDependScanerManager;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.serialize.Serializer;
import com.quavora.z1.core.util.serialize.imp.FastJsonSerializeImp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class VersionPacker {
	private static final String VERSION_JSON_FILE = "version.json";
	private VersionManager manager;

	public VersionPacker(VersionManager manager) {
		this.manager = manager;
	}

	private void zipVersionPack() throws Exception {
		// Named after the record id, so packing the same record again targets the same file; the
		// old zip is deleted first so the new one replaces it.
		String zipFileName = manager.coreVersionPack.getRWID() + ".zip";
		FileUitls.deleteFile(manager.packsDir + zipFileName);
		FileUitls.zip(manager.packTempdir, manager.packsDir, zipFileName);
		manager.sendPackMessage("文件压缩完毕");
	}

	void beforePack() throws Exception {
		FileResDependScanerManager.init();
		manager.sendPackMessage("========平台版本打包开始 ========");
		// Packing requires a logged-in user; without one a message is sent and the whole pack
		// aborts before any dependency is read.
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		if (null == user) {
			manager.sendPackMessage("========打包失败：用户未登录 ========");
			throw new Exception("打包失败：用户未登录");
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String stime = sdf.format(new Date());
		manager.sendPackMessage("登录账户：" + user.getCurrentUserCode() + "<br>用户名：" + user.getName() + "<br>打包时间："
				+ stime);
		iniPackDependenciy();
		// An empty or blank VERP_JSON parses as "{}" and yields no dependencies, which ends
		// packing here.
		if(manager.dependManager.dependencies.size()==0) {
			throw new Exception("更新资源文件数为零,无法打包!");
		}
	}

	void afterPack() throws Exception {
		createVersionJson();
		zipVersionPack();
		manager.sendPackMessage("清理升级打包临时文件");
		// 更新升级包记录状态
		CoreVersionPack entity = new CoreVersionPack();
		// Only the id, update time and zip path are set on this fresh entity, so the selective
		// update leaves the record's other columns unchanged.
		entity.setRWID(manager.coreVersionPack.getRWID());
		entity.setVERP_GENGXSJ(new Date());
		// Stored path is the zip written by zipVersionPack, packs/<RWID>.zip.
		String packRelativePath = FileUitls.getRelativeUploadPath() + FileUitls.SEPARATOR + "packs" + FileUitls.SEPARATOR
				+ manager.coreVersionPack.getRWID() + ".zip";
		entity.setVERP_GENGXBLJ(FileUitls.getCanonicalPath(packRelativePath));
		CoreVersionPackMapper mapper = Context.getInstance().getBean(CoreVersionPackMapper.class);
		// Checked before the completion message, so a missing mapper fails the pack without
		// reporting it as done.
		if (mapper == null) {
			throw new Exception("无法获取CoreVersionPackMapper");
		}
		manager.sendPackMessage("========平台版本打包完成 ========");
		mapper.updateByPrimaryKeySelective(entity);

	}

	/**
	 * 打包执行方法
	 * 
	 * @throws Exception
	 */
	public void pack() throws Exception {
		// The log buffer is static and shared, so it is emptied first; the text appended to the
		// record at the end then starts from this run.
		VersionManager.versionLogs.setLength(0);
		// 打包预处理
		beforePack();
		// 扫描
		scan();
		printDepend();
		
		// 打包
		manager.dependManager.pack();
		// 打包结束处理
		afterPack();
		
		// 更新打包日志到数据中
		CoreVersionPack version = getCoreVersionPackService().getEntity(manager.coreVersionPack.getRWID());
		// Appends to the stored log rather than replacing it.
		version.setVERP_GENGXRZ(StringUtils.defaultString(version.getVERP_GENGXRZ()) + IOUtils.LINE_SEPARATOR + VersionManager.versionLogs.toString());
		// Re-reads the record by id and appends to it after afterPack, so the status update above
		// is not overwritten with stale values.
		getCoreVersionPackService().modify(version);
		
	}

	/**
	 * 获取依赖信息
	 * 
	 * @throws Exception
	 */
	private void iniPackDependenciy() throws Exception {
		// Only entries whose value is a JSON array become dependencies; scalar fields such as
		// VERP_ZUIXBB are skipped. For {"menu":["m1"],"file":["a.js","b.js"],"VERP_ZUIXBB":"1.0"}
		// this adds one menu resource and two resources of type "file", three in total.
		JSONObject json = JSONObject.parseObject(StringUtils.defaultIfBlank(this.manager.coreVersionPack.getVERP_JSON(), "{}"));
		Set<Map.Entry<String, Object>> entrySet = json.entrySet();
		for(Map.Entry<String, Object> entry:entrySet) {
			String jsonKey = entry.getKey();
			if(entry.getValue() instanceof JSONArray) {
				JSONArray jsonArr = (JSONArray)entry.getValue();
				List<String> list = jsonArr.toJavaList(String.class);
				// The "menu" key treats each entry as a menu id; every other key is passed as the
				// resource type with each entry as its url.
				if (jsonKey.equals("menu")) {
					for (String menuId : list) {
						manager.dependManager.addDependenciy(VersionManager.RessourceBuilder.genMenuRes(this.manager, menuId));
					}
				} else {
					for (String url : list) {
						manager.dependManager.addDependenciy(VersionManager.RessourceBuilder.genRes(this.manager, jsonKey, url));
					}
				}
			}
		}
	}

	/**
	 * 执行打包依赖扫描
	 */
	void scan() throws Exception {
		List<VerionResourceBase> needScanRes = new ArrayList<VerionResourceBase>();
		// Iterates a copy, so the live dependency list is not walked while resources scan, and
		// anything added to it during this loop is not scanned in this pass.
		needScanRes.addAll(manager.dependManager.dependencies);
		for (VerionResourceBase res : needScanRes) {
			res.scan();
		}
	}

	void printDepend() {
		for (VerionResourceBase res : manager.dependManager.dependencies) {
			System.out.println(res);
		}
	}

	CoreVersionPackService getCoreVersionPackService() {
		return Context.getInstance().getBean(CoreVersionPackService.class);
	}

	private void createVersionJson() throws Exception {
		JSONObject jsonObj = JSONObject.parseObject(this.manager.coreVersionPack.getVERP_JSON());
		JSONObject verJson = new JSONObject();
		verJson.put("RWID", this.manager.coreVersionPack.getRWID());
		verJson.put("VER_SUOSXT", this.manager.coreVersionPack.getVERP_SUOSXT());
		verJson.put("VER_BANB", this.manager.coreVersionPack.getVERP_BANB());
		
		// Requirement fields are read from the same VERP_JSON that supplied the dependencies.
		String verSys = jsonObj.getString("VERP_CAOZXT");
		String verDatabase = jsonObj.getString("VERP_DATABASE");
		String verMin = jsonObj.getString("VERP_ZUIXBB");
		String verYwMin = jsonObj.getString("VERP_YWZUIXBB");
		// A blank requirement is stored as an empty string here, while the description below shows
		// it as "无" (none).
		verJson.put("VER_CAOZXT", StringUtils.isNotBlank(verSys) ? verSys : "");
		verJson.put("VER_DATABASE", StringUtils.isNotBlank(verDatabase) ? verDatabase : "");
		verJson.put("VER_ZUIXBB", StringUtils.isNotBlank(verMin) ? verMin : "");
		verJson.put("VER_YWZUIXBB", StringUtils.isNotBlank(verYwMin) ? verYwMin : "");
		String verDescribe = this.manager.coreVersionPack.getVERP_MIAOS() + IOUtils.LINE_SEPARATOR;
		verDescribe += "操作系统要求：" + (StringUtils.isNotBlank(verSys) ? verSys : "无") + IOUtils.LINE_SEPARATOR;
		verDescribe += "数据库要求：" + (StringUtils.isNotBlank(verDatabase) ? verDatabase : "无") + IOUtils.LINE_SEPARATOR;
		verDescribe += "平台最小版本要求：" + (StringUtils.isNotBlank(verMin) ? verMin : "无")
				+ IOUtils.LINE_SEPARATOR;
		verDescribe += "业务系统最小版本要求：" + (StringUtils.isNotBlank(verYwMin) ? verYwMin : "无")
				+ IOUtils.LINE_SEPARATOR;
		verJson.put("VER_MIAOS", verDescribe);
		// Written under the upload path at packs/<RWID>/version.json, one folder per record id.
		String verJsonFileName = FileUitls.getUploadPath() + FileUitls.SEPARATOR + "packs" + FileUitls.SEPARATOR
				+ this.manager.coreVersionPack.getRWID() + FileUitls.SEPARATOR + VERSION_JSON_FILE;
		Serializer gz = new FastJsonSerializeImp("yyyy-MM-dd HH:mm:ss");
		File jsonFile = FileUitls.createFile(verJsonFileName);
		FileUtils.write(jsonFile, (String) gz.serialize(verJson), "UTF-8");
	}

}
