/*
 * Tests PageBackupJob. exec writes today's yyyyMMdd.zip into BACKUP_DIR under the classpath, with
 * one top-level JSON file per backed-up table. It deletes dated zips older than its retention
 * window, leaves other files alone, and leaves no folders in the backup directory. The expected
 * table count comes from CORE_TABLES rows whose ids are the job's String constants other than
 * BACKUP_DIR, read by reflection.
 */
package com.quavora.manager.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.quavora.manager.ManagerTestBase;
import com.quavora.z1.core.util.FileUitls;

class PageBackupJobTest extends ManagerTestBase {

	/**
	 * Reads a static field, hence the null target, and rethrows IllegalAccessException unchecked
	 * so the call can sit inside a stream lambda.
	 */
	static Object get(Field f) {
		try {
			return f.get(null);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void backsUpTheCoreTablesAndDropsOldBackups() throws Exception {
		File dir = new File(FileUitls.getClassPath() + PageBackupJob.BACKUP_DIR);
		dir.mkdirs();
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		// A zip dated 16 days ago must be deleted while one dated 14 days ago is kept, which
		// places the cutoff between them; notes.txt is not a dated zip and must survive.
		File old = new File(dir, day.format(new Date(System.currentTimeMillis() - 16L * 24 * 3600 * 1000)) + ".zip");
		File recent = new File(dir, day.format(new Date(System.currentTimeMillis() - 14L * 24 * 3600 * 1000)) + ".zip");
		File other = new File(dir, "notes.txt");
		for (File f : List.of(old, recent, other)) {
			Files.writeString(f.toPath(), "x");
		}

		new PageBackupJob().exec(null);

		assertFalse(old.exists());
		assertTrue(recent.exists() && other.exists());
		File zip = new File(dir, day.format(new Date()) + ".zip");
		try (ZipFile z = new ZipFile(zip)) {
			// Only top-level entries count as table files; names containing a slash are skipped.
			List<String> names = Collections.list(z.entries()).stream().map(e -> e.getName()).filter(n -> !n.contains("/")).collect(Collectors.toList());
			assertTrue(names.containsAll(List.of("BD_ORG.json", "CORE_RES.json", "CORE_USER.json", "CORE_WX_USERINFO.json")), names.toString());
			String ids = Arrays.stream(PageBackupJob.class.getDeclaredFields()).filter(f -> f.getType() == String.class && !f.getName().equals("BACKUP_DIR"))
					.map(f -> "'" + get(f) + "'").collect(Collectors.joining(","));
			assertEquals(jdbc.queryForObject("SELECT COUNT(1) FROM CORE_TABLES WHERE RWID IN (" + ids + ")", Integer.class), names.size(), names.toString());
		}
		assertTrue(JSON.parseObject(FileUitls.readZipFile(zip.getPath(), "CORE_VERSION.json")).getJSONArray("rows").toJSONString()
				.contains("F10515A126794EE085CFC444043B44F5"));
		assertEquals(0, dir.listFiles(File::isDirectory).length);
		FileUtils.deleteDirectory(new File(FileUitls.getClassPath() + "static/appdata"));
	}
}
