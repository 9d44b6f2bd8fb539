/*
 * Tests the /baidu endpoints through MockMvc: access-token caching and refresh against a local
 * HTTP token server, and multipart upload into a dated folder under the upload path. The token
 * server starts once for the class on a free port and stops after the last test. Every answer is
 * read as JSON with state and obj fields.
 */
package com.quavora.baidu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.ReflectionTestUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidubce.standin.TokenServer;
import com.quavora.baidu.service.BaiduService;
import com.quavora.manager.ManagerTestBase;
import com.quavora.z1.core.util.FileUitls;
import com.sun.net.httpserver.HttpServer;

class CoreBaiduControllerTest extends ManagerTestBase {
	/**
	 * Shared by every test in the class: started before the first test and stopped after the last.
	 */
	static HttpServer tokenServer;
	@Autowired
	BaiduService baiduService;

	@BeforeAll
	static void startTokenStandIn() throws Exception {
		// Port 0 asks the system for any free port; the port actually chosen is read back from the
		// server's address.
		tokenServer = TokenServer.start(0);
	}

	/** The shared context is built before this class starts the stand-in: point the bean's token address at it. */
	@BeforeEach
	void pointAtTokenStandIn() {
		// ReflectionTestUtils sets the field directly, so it works without a setter and whatever
		// the field's visibility.
		ReflectionTestUtils.setField(baiduService, "tokenurl",
				"http://127.0.0.1:" + tokenServer.getAddress().getPort() + "/oauth/2.0/token");
	}

	@AfterAll
	static void stop() {
		// stop(0) shuts the server down at once, without waiting for open exchanges.
		tokenServer.stop(0);
	}

	private String call(String url) throws Exception {
		// Unlike the base class's call overloads, this sends no admin session cookie or
		// User-Agent; the request goes to mvc as it is.
		String body = mvc.perform(get(url)).andReturn().getResponse().getContentAsString();
		JSONObject ret = JSON.parseObject(body);
		// The whole body is the assertion message, so a failure shows the server's answer.
		assertEquals("OK", ret.getString("state"), body);
		return ret.getString("obj");
	}

	@Test
	void accessTokenIsCachedAndRefreshed() throws Exception {
		// The first refresh sets a known token. A get must then return that cached token, and a
		// second refresh must produce a different token, which the next get returns.
		String first = call("/baidu/refreshAccessToken");
		assertEquals(first, call("/baidu/getAccessToken"));
		String refreshed = call("/baidu/refreshAccessToken");
		assertNotEquals(first, refreshed);
		assertEquals(refreshed, call("/baidu/getAccessToken"));
	}

	@Test
	void uploadStoresFilesUnderDatedFolder() throws Exception {
		// Two parts with different field names, file names and content types; the answer lists one
		// entry per file, in the order the parts were sent.
		String body = mvc.perform(multipart("/baidu/upload")
				.file(new MockMultipartFile("file1", "a.txt", "text/plain", "alpha".getBytes()))
				.file(new MockMultipartFile("file2", "b.png", "image/png", "beta".getBytes())))
				.andExpect(jsonPath("$.state").value("OK")).andReturn().getResponse().getContentAsString();
		JSONArray files = JSON.parseObject(body).getJSONArray("obj");
		assertEquals(2, files.size());
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (int i = 0; i < 2; i++) {
			JSONObject f = files.getJSONObject(i);
			// newFileName is relative and starts with filesres/baidu/ followed by today's
			// yyyy-MM-dd folder.
			assertTrue(f.getString("newFileName").startsWith("filesres/baidu/" + day + "/"), f.toString());
			File saved = new File(f.getString("saveFileName"));
			// The saved path must be absolute even though the test properties give a relative
			// upload path, target/test-upload.
			assertTrue(saved.isAbsolute());
			// saveFileName is exactly the upload path followed by newFileName.
			assertEquals(FileUitls.getUploadPath() + f.getString("newFileName"), f.getString("saveFileName"));
			// Reading the file back checks that the bytes themselves were written, not just that a
			// name was returned.
			assertEquals(i == 0 ? "alpha" : "beta", Files.readString(saved.toPath()));
		}
	}
}
