/*
 * Builds one Activiti process engine on the application's dataSource bean and publishes its
 * repository, runtime and history services as beans for injection elsewhere. The engine creates or
 * updates its own tables when it is built, runs with its job executor off, and is closed together
 * with the Spring context.
 */
package com.quavora.z1.core.workflow;

import java.sql.Connection;

import javax.sql.DataSource;

import org.activiti.engine.HistoryService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngineConfiguration;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 内嵌 Activiti 流程引擎：与平台共用数据源 dataSource，引擎自行建立和升级 ACT_* 表
 */
@Configuration
public class WorkFlowConfig {

	/**
	 * Spring calls close on the engine when the context shuts down.
	 */
	@Bean(destroyMethod = "close")
	public ProcessEngine processEngine(@Qualifier("dataSource") DataSource dataSource) throws Exception {
		// DB_SCHEMA_UPDATE_TRUE makes buildProcessEngine create or upgrade the engine tables. With
		// the job executor off, this engine does not pick up timers or async jobs.
		ProcessEngineConfiguration cfg = ProcessEngineConfiguration.createStandaloneProcessEngineConfiguration()
				.setDataSource(dataSource).setDatabaseType("mysql")
				.setDatabaseSchemaUpdate(ProcessEngineConfiguration.DB_SCHEMA_UPDATE_TRUE).setJobExecutorActivate(false);
		// 只在本库中查找引擎的表（Connector/J 不把空 catalog 当作当前库）
		try (Connection conn = dataSource.getConnection()) {
			// The connection is only borrowed to read its current catalog and is returned before
			// the engine is built.
			cfg.setDatabaseCatalog(conn.getCatalog());
		}
		return cfg.buildProcessEngine();
	}

	/**
	 * Each service bean takes the engine bean as a parameter, so it is created after the engine
	 * and is backed by that same engine instance.
	 */
	@Bean
	public RepositoryService repositoryService(ProcessEngine engine) {
		return engine.getRepositoryService();
	}

	@Bean
	public RuntimeService runtimeService(ProcessEngine engine) {
		return engine.getRuntimeService();
	}

	@Bean
	public HistoryService historyService(ProcessEngine engine) {
		return engine.getHistoryService();
	}
}
