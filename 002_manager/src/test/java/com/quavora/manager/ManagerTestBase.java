package com.quavora.manager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * One Spring context for every test, running against the MariaDB that .ci/run starts.
 */
@SpringBootTest(classes = ManagerApplication.class, properties = { "quavora.upload-path=target/test-upload",
		"logging.level.root=WARN" })
@AutoConfigureMockMvc
public abstract class ManagerTestBase {
	@Autowired
	protected MockMvc mvc;
}
