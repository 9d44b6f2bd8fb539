/*
 * Tests the manager's version-update controller end to end through MockMvc and the test database:
 * listing and querying versions, uploading a zip package, registering it, applying it, refusing
 * bad packages, and downloading or removing records. The static helpers build packages in memory:
 * zip packs entries, versionJson writes the version.json record, and upload wraps the bytes in a
 * hand-made multipart body. uploadAndAdd chains the upload and add requests, and startUpdate
 * triggers the apply step for a record id. The tests share the database and the classpath and
 * upload folders, so they use nanoTime-based folder names and undo some of what they change.
 */
package com.quavora.manager.controller;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.UtilServiceImpl;

class CoreVersionControllerTest extends ManagerTestBase {
	static final String URL = "/manager/version/";

	/**
	 * Table model JSON for T_TEST_UPDATE. Its two columns point back at the table's RWID through
	 * MXZD_TABLEID, it has no indexes or links, and it carries one row R1 whose NAME the apply
	 * test later reads back from the database.
	 */
	static final String TABLE_MODEL = "{\"RWID\":\"A11B2C3D4E5F60718293A4B5C6D7E8F9\",\"MX_BIANH\":\"T_TEST_UPDATE\",\"MX_MINGC\":\"更新测试\",\"MX_BIAOLX\":0,"
			+ "\"MX_ZHUJZD\":\"RWID\",\"columns\":[{\"RWID\":\"A11B2C3D4E5F60718293A4B5C6D7E8F1\",\"MXZD_TABLEID\":\"A11B2C3D4E5F60718293A4B5C6D7E8F9\",\"MXZD_BIANH\":\"RWID\","
			+ "\"MXZD_MINGC\":\"主键\",\"MXZD_ZIDLX\":\"PK\",\"MXZD_ZIDCD\":32,\"MXZD_YUNXWK\":0},{\"RWID\":\"A11B2C3D4E5F60718293A4B5C6D7E8F2\",\"MXZD_TABLEID\":"
			+ "\"A11B2C3D4E5F60718293A4B5C6D7E8F9\",\"MXZD_BIANH\":\"NAME\",\"MXZD_MINGC\":\"名称\",\"MXZD_ZIDLX\":\"STRING(X)\",\"MXZD_ZIDCD\":50,\"MXZD_YUNXWK\":1}],"
			+ "\"indexs\":[],\"links\":[],\"rows\":[{\"RWID\":\"R1\",\"NAME\":\"行一\"}]}";

	/**
	 * Builds a zip in memory with one entry per map key, each value written as UTF-8. A
	 * LinkedHashMap keeps entries in insertion order, while Map.of gives no fixed order.
	 */
	static byte[] zip(Map<String, String> entries) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The stream must be closed before toByteArray, because closing writes the zip's central
		// directory; reading the buffer earlier would give an archive that cannot be opened.
		try (ZipOutputStream out = new ZipOutputStream(bos)) {
			for (Map.Entry<String, String> e : entries.entrySet()) {
				out.putNextEntry(new ZipEntry(e.getKey()));
				out.write(e.getValue().getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return bos.toByteArray();
	}

	/**
	 * Builds the version.json record a package carries, with a fresh UUID as RWID so each package
	 * gets its own record id. An empty minVersion, as the CRM and script packages use, still lets
	 * the update reach its later checks.
	 */
	static String versionJson(String system, String version, String minVersion) {
		return JSON.toJSONString(Map.of("RWID", UtilServiceImpl.getUUID(), "VER_SUOSXT", system, "VER_BANB", version,
				"VER_MIAOS", "测试包\n第二行", "VER_DATABASE", "mysql", "VER_ZUIXBB", minVersion));
	}

	/**
	 * Hand-writes a multipart/form-data body with boundary B and a single part named file
	 * (filename p.zip). The CRLF pairs follow the multipart format: the blank line separates the
	 * part headers from the raw zip bytes, and --B-- closes the body.
	 */
	static MockHttpServletRequestBuilder upload(String url, byte[] file) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.zip\"\r\nContent-Type: application/zip\r\n\r\n".getBytes());
		body.write(file);
		body.write("\r\n--B--\r\n".getBytes());
		return post(url).contentType("multipart/form-data; boundary=B").content(body.toByteArray());
	}

	/** Uploads the package and adds its record as the page does; returns the record. */
	JSONObject uploadAndAdd(byte[] pack) throws Exception {
		// The inner upload's result is passed straight in as the parameters of the add request, so
		// whatever the upload answers becomes the new record's fields.
		return (JSONObject) ok(put(URL + "add"), ok(upload(URL + "upload", pack), null));
	}

	JSONObject startUpdate(String rwid) throws Exception {
		return call(post(URL + "startupdate").param("RWID", rwid));
	}

	@Test
	void listsVersionsAndTheCurrentOne() throws Exception {
		mvc.perform(admin(get(URL))).andExpect(content().string(containsString("版本更新")));
		// The newest CORE row with an update time set counts as the current version; queryversion
		// and maxVersion must both report it.
		Map<String, Object> cur = jdbc.queryForMap("SELECT VER_BANB, VER_MIAOS FROM CORE_VERSION WHERE VER_SUOSXT='CORE' AND VER_GENGXSJ IS NOT NULL ORDER BY VER_GENGXSJ DESC LIMIT 1");
		String current = (String) cur.get("VER_BANB");
		assertEquals(current, ok(get(URL + "queryversion"), null));
		mvc.perform(admin(get(URL + "maxVersion/"))).andExpect(content().string(containsString(current)));
		assertTrue(call(post(URL + "query")).getJSONArray("obj").toJavaList(JSONObject.class).stream()
				.anyMatch(v -> "F10515A126794EE085CFC444043B44F5".equals(v.getString("RWID"))));
		assertEquals(current, ((JSONArray) ok(post(URL + "querybycondition"), Map.of("VER_SUOSXT", "CORE"))).getJSONObject(0).getString("VER_BANB"));
		assertTrue(((JSONArray) ok(post(URL + "queryssxt"), null)).contains("CORE"));
		// Renaming every CORE row to CORE_T leaves no current version, so queryversion must answer
		// null; the finally block puts the rows back so other tests still find their CORE version.
		jdbc.update("UPDATE CORE_VERSION SET VER_SUOSXT='CORE_T' WHERE VER_SUOSXT='CORE'");
		try {
			assertNull(ok(get(URL + "queryversion"), null));
		} finally {
			jdbc.update("UPDATE CORE_VERSION SET VER_SUOSXT='CORE' WHERE VER_SUOSXT='CORE_T'");
		}
	}

	@Test
	void appliesCorePackageOnceAndDownloadsIt() throws Exception {
		// A nanoTime-based folder name keeps files left by earlier runs from satisfying the
		// assertions.
		String dir = "testupd" + System.nanoTime();
		Map<String, String> entries = new LinkedHashMap<>();
		// The package has file/ entries that land under the classpath and file/upload/ entries
		// that land under the upload path. It also carries a Groovy script, a table model and a
		// newer lib jar.
		entries.put("version.json", versionJson("CORE", "1.0.1", "1.0.0"));
		entries.put("file/" + dir + "/a.txt", "A");
		entries.put("file/upload/" + dir + "/b.txt", "B");
		entries.put("script/s.groovy", "new File(dir, '../" + dir + ".ran').text = 'ok'");
		entries.put("tableModel/T_TEST_UPDATE.json", TABLE_MODEL);
		entries.put("lib/t3demo-1.0.1.jar", "new jar");
		// An older t3demo jar next to the classpath's lib folder must be removed by the 1.0.1 jar
		// and appear in the backup. An existing b.txt must likewise be overwritten, with its old
		// copy backed up.
		File oldJar = new File(FileUitls.getClassPath() + "../lib/t3demo-1.0.0.jar");
		FileUtils.writeStringToFile(oldJar, "old jar", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(FileUitls.getUploadPath() + dir + "/b.txt"), "old B", StandardCharsets.UTF_8);
		JSONObject version = uploadAndAdd(zip(entries));
		assertEquals("1.0.1", version.getString("VER_BANB"));
		assertTrue(version.getString("VER_GENGXBLJ").startsWith("/updates/"));

		JSONObject ret = startUpdate(version.getString("RWID"));
		assertEquals("平台更新成功-需要重启服务才能生效.", ret.getString("msg"), ret.toJSONString());
		assertFalse(oldJar.exists());
		// Backups are sorted by name and the last one is taken as this run's backup.
		File[] backups = new File(FileUitls.getUploadPath() + "updates/backup").listFiles((d, n) -> n.endsWith(".zip"));
		Arrays.sort(backups);
		try (ZipFile backup = new ZipFile(backups[backups.length - 1])) {
			assertNotNull(backup.getEntry("file/upload/" + dir + "/b.txt"));
			assertNotNull(backup.getEntry("lib/t3demo-1.0.0.jar"));
		}
		assertEquals("A", Files.readString(new File(FileUitls.getClassPath() + dir + "/a.txt").toPath()));
		assertEquals("B", Files.readString(new File(FileUitls.getUploadPath() + dir + "/b.txt").toPath()));
		// The script's dir variable resolves inside the updates folder, so its '../<dir>.ran' file
		// lands directly in updates/.
		assertTrue(new File(FileUitls.getUploadPath() + "updates/" + dir + ".ran").exists());
		assertEquals("行一", jdbc.queryForObject("SELECT NAME FROM T_TEST_UPDATE WHERE RWID='R1'", String.class));
		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM CORE_VERSION WHERE RWID=?", version.getString("RWID"));
		assertNotNull(row.get("VER_GENGXSJ"));
		String log = (String) row.get("VER_GENGXRZ");
		assertTrue(log.startsWith("检查更新包") && log.contains("更新表模型") && log.contains("=============结束==========="), log);
		String progress = call(get(URL + "queryupdateprocess")).getJSONArray("obj").toJSONString();
		assertTrue(progress.contains("执行脚本文件") && progress.contains(version.getString("RWID")), progress);
		// The applied record now has the latest update time, so it becomes the current version.
		assertEquals("1.0.1", ok(get(URL + "queryversion"), null));

		assertEquals("更新包已经更新，无法重复更新", startUpdate(version.getString("RWID")).getString("msg"));
		// Removing a record that has already been applied answers ERROR.
		assertEquals("ERROR", call(delete(URL + "remove"), Map.of("ids", version.getString("RWID"))).getString("state"));

		// The _downloadid value 7 comes back as a cookie named _downloadid7 holding 7.
		MockHttpServletResponse file = mvc.perform(admin(get(URL + "download").param("id", version.getString("RWID")).param("_downloadid", "7"))).andReturn().getResponse();
		assertEquals(201, file.getStatus());
		assertEquals("attachment; filename=update_CORE_1.0.1.zip", file.getHeader("Content-Disposition"));
		assertEquals("7", file.getCookie("_downloadid7").getValue());
		// ISO_8859_1 maps each byte to one char, so the stored entry name version.json can be
		// found in the raw zip bytes.
		assertTrue(new String(file.getContentAsByteArray(), StandardCharsets.ISO_8859_1).contains("version.json"));
		// Removes the applied files from the classpath so later runs start clean.
		FileUtils.deleteDirectory(new File(FileUitls.getClassPath() + dir));
		FileUtils.delete(new File(FileUitls.getClassPath() + "../lib/t3demo-1.0.1.jar"));
	}

	@Test
	void refusesUnlicensedTooNewAndInvalidPackages() throws Exception {
		JSONObject crm = uploadAndAdd(zip(Map.of("version.json", versionJson("CRM", "2.0", ""))));
		// CRM is not a licensed system, so its package is refused before anything is applied.
		assertEquals("更新失败：更新包所属系统为CRM,该系统未授权", startUpdate(crm.getString("RWID")).getString("msg"));
		JSONObject future = uploadAndAdd(zip(Map.of("version.json", versionJson("CORE", "9.1", "9.0"))));
		JSONObject ret = startUpdate(future.getString("RWID"));
		assertTrue(ret.getString("msg").startsWith("更新失败：更新包平台最小版本要求为9.0,当前版本为"), ret.getString("msg"));
		// A refused update leaves VER_GENGXSJ null, so the record never counts as the current
		// version.
		assertNull(jdbc.queryForMap("SELECT VER_GENGXSJ FROM CORE_VERSION WHERE RWID=?", future.getString("RWID")).get("VER_GENGXSJ"));
		// The script runs SQL against a table that does not exist, and the error text returned to
		// the caller names that table.
		JSONObject badScript = uploadAndAdd(zip(Map.of("version.json", versionJson("CORE", "1.0.2", ""), "script/s.groovy",
				"cxt.exceUpdateSql('INSERT INTO T_NO_TABLE VALUES (1)', [:])")));
		assertTrue(startUpdate(badScript.getString("RWID")).getString("msg").contains("T_NO_TABLE"));

		// A version.json without fields is rejected, and the zip count shows no file is left
		// behind in updates/.
		File updates = new File(FileUitls.getUploadPath() + "updates");
		int zips = updates.list((d, n) -> n.endsWith(".zip")).length;
		assertEquals("上传的文件不是有效的更新包", call(upload(URL + "upload", zip(Map.of("version.json", "{}")))).getString("msg"));
		assertEquals(zips, updates.list((d, n) -> n.endsWith(".zip")).length);

		// The edit changes the description and sets VER_SUOSXT to CORE, yet the update still
		// reports CRM, so this edit does not change which system is checked.
		ok(post(URL + "modify"), Map.of("RWID", crm.getString("RWID"), "VER_MIAOS", "改过", "VER_SUOSXT", "CORE"));
		assertEquals("改过", jdbc.queryForObject("SELECT VER_MIAOS FROM CORE_VERSION WHERE RWID=?", String.class, crm.getString("RWID")));
		assertEquals("更新失败：更新包所属系统为CRM,该系统未授权", startUpdate(crm.getString("RWID")).getString("msg"));
		// A blank id string counts as nothing selected.
		assertEquals("删除失败：未选择需要删除的平台更新信息", call(delete(URL + "remove"), Map.of("ids", " ")).getString("msg"));
		File crmZip = new File(FileUitls.getUploadDirRealPath(crm.getString("VER_GENGXBLJ")));
		assertTrue(crmZip.exists());
		// The ids are joined with a comma and a space and both records go, so the space is
		// tolerated; removing a record also deletes its uploaded zip.
		ok(delete(URL + "remove"), Map.of("ids", crm.getString("RWID") + ", " + future.getString("RWID")));
		assertFalse(crmZip.exists());
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM CORE_VERSION WHERE RWID IN (?,?)", Integer.class, crm.getString("RWID"), future.getString("RWID")));
	}
}
