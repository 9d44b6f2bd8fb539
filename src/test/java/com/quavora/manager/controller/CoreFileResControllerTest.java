/*
 * Exercises the file resource endpoints. A record is created and a multipart upload writes a
 * three-byte body under a catalog folder. The record is then pointed at the stored path, found by
 * search, exported to an xlsx workbook that Apache POI reads back, and removed. The other tests
 * check that upload refuses a folder escaping the resource tree and removal refuses blank ids.
 * They also check that editor uploads land in a per-day folder and are served back by GET.
 */
package com.quavora.manager.controller;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.ManagerTestBase;
import com.quavora.z1.core.util.FileUitls;

class CoreFileResControllerTest extends ManagerTestBase {
	static final String URL = "/manager/corefilesres/";

	/**
	 * Posts one part named "f" together with the given catlog. call returns the whole response
	 * JSON, so both the msg text and the obj array can be read.
	 */
	private JSONObject upload(String url, String catlog) throws Exception {
		return call(multipart(url).file(new MockMultipartFile("f", "a.png", "image/png", "PNG".getBytes())).param("catlog", catlog));
	}

	@Test
	void addModifyQueryUploadExportRemove() throws Exception {
		mvc.perform(admin(get(URL))).andExpect(content().string(containsString("文件资源")));
		String id = ((JSONObject) ok(put(URL + "add"), Map.of("OBJCODE", "G_FILE1", "OBJNAME", "图标一"))).getString("RWID");
		JSONObject file = ((JSONArray) upload(URL + "upload", "g_icons").get("obj")).getJSONObject(0);
		// The stored name is relative to the upload root and begins with the catalog folder. The
		// assertion message prints the JSON on failure.
		assertTrue(file.getString("newFileName").startsWith("static/filesres/g_icons/"), file.toJSONString());
		// Reads the file from disk under FileUitls.getUploadPath() to prove the bytes were
		// written, not just a name returned.
		assertEquals("PNG", Files.readString(new File(FileUitls.getUploadPath() + file.getString("newFileName")).toPath()));
		ok(post(URL + "modify"), Map.of("RWID", id, "WJZY_ZIYLJ", file.getString("newFileName")));
		// SEARCHVALUE matches the code prefix, so G_FILE finds G_FILE1. page and limit give a
		// paged reply carrying total and obj.
		JSONObject found = call(post(URL + "query").param("SEARCHVALUE", "G_FILE").param("page", "1").param("limit", "10"));
		assertEquals(1, found.getIntValue("total"));
		assertEquals(file.getString("newFileName"), found.getJSONArray("obj").getJSONObject(0).getString("WJZY_ZIYLJ"));

		// The export model names the file and two columns, so sheet column 1 holds OBJNAME.
		MockHttpServletResponse xlsx = mvc.perform(admin(post(URL + "queryexport").param("SEARCHVALUE", "G_FILE")
				.param("model", "{\"fileName\":\"files\",\"columns\":[{\"field\":\"OBJCODE\",\"title\":\"编号\"},{\"field\":\"OBJNAME\",\"title\":\"名称\"}]}")))
				.andExpect(status().isOk()).andReturn().getResponse();
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx.getContentAsByteArray()))) {
			Sheet sheet = wb.getSheetAt(0);
			assertEquals("名称", sheet.getRow(0).getCell(1).getStringCellValue());
			assertEquals("图标一", sheet.getRow(1).getCell(1).getStringCellValue());
			// Row 0 is the header and row 1 the single match, so the zero-based getLastRowNum must
			// be 1.
			assertEquals(1, sheet.getLastRowNum());
		}

		// The id list carries blank items between commas, and removal still succeeds on the real
		// id.
		ok(delete(URL + "remove"), Map.of("ids", id + ", ,"));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(1) FROM CORE_FILESRES WHERE RWID=?", Integer.class, id));
	}

	@Test
	void refusesFolderOutsideFilesresAndBlankIds() throws Exception {
		// A catalog with a parent-directory segment is refused with a message.
		assertEquals("上传失败：目录不正确", upload(URL + "upload", "../x").getString("msg"));
		assertEquals("删除失败：请选择需要删除的资源文件", call(delete(URL + "remove"), Map.of("ids", " ")).getString("msg"));
	}

	@Test
	void editorUploadIsStoredPerDayAndServed() throws Exception {
		JSONObject file = ((JSONArray) ok(multipart("/manager/wangeditor/upload")
				.file(new MockMultipartFile("img", "p.png", "image/png", "IMG".getBytes())), null)).getJSONObject(0);
		// Editor uploads go under a folder named by LocalDate.now() in ISO form, below
		// filesres/wangeditor.
		assertTrue(file.getString("newFileName").startsWith("filesres/wangeditor/" + LocalDate.now() + "/"), file.toJSONString());
		// The returned path is fetched as a plain request, not wrapped in admin(), and must return
		// exactly the uploaded bytes.
		mvc.perform(get("/" + file.getString("newFileName"))).andExpect(status().isOk()).andExpect(content().string("IMG"));
	}
}
