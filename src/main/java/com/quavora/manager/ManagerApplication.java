/*
 * Boots Spring Boot over com.quavora and registers @Repository interfaces such as CoreResMapper as
 * MyBatis mappers. It enables caching, so the services' RightResCache evictions take effect, and
 * enables scheduled tasks.
 */
package com.quavora.manager;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.stereotype.Repository;

/**
 * 启动类
 */
@SpringBootApplication(scanBasePackages = "com.quavora")
@MapperScan(basePackages = "com.quavora", annotationClass = Repository.class)
@EnableCaching
@EnableScheduling
public class ManagerApplication {

	public static void main(String[] args) {
		SpringApplication.run(ManagerApplication.class, args);
	}
}
