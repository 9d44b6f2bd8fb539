/*
 * Wires Shiro for the web layer: a session manager, a security manager built around ManagerRealm,
 * the login filter and the URL chain that applies it. The same ManagerFormLoginFilter bean is
 * handed to the Shiro factory by name, while its Spring Boot registration is switched off.
 * Requests under /manager go through that filter except the init paths and the theme query, and
 * everything outside /manager is anonymous.
 */
package com.quavora.z1.core.security.shiro;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;

import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;

import com.quavora.z1.core.security.SecurityServiceImpl;
import com.quavora.z1.core.security.shiro.filter.ManagerFormLoginFilter;

/**
 * Shiro：匿名访问登录页、初始化、静态文件与百度接口，其余 /manager/** 需要登录
 */
@Configuration
public class ShiroConfig {

	@Bean(name = "shirosessionmanager")
	public DefaultWebSessionManager shirosessionmanager() {
		DefaultWebSessionManager sessionManager = new DefaultWebSessionManager();
		// Keeps the session id out of URLs, so sessions ride only on the cookie.
		sessionManager.setSessionIdUrlRewritingEnabled(false);
		return sessionManager;
	}

	@Bean
	public DefaultWebSecurityManager securityManager(JdbcTemplate jdbcTemplate, DefaultWebSessionManager shirosessionmanager) {
		// The realm is created here with the JDBC template rather than as its own bean.
		DefaultWebSecurityManager manager = new DefaultWebSecurityManager(new ManagerRealm(jdbcTemplate));
		manager.setSessionManager(shirosessionmanager);
		return manager;
	}

	@Bean(name = "managerFilter")
	public ManagerFormLoginFilter managerFilter(SecurityServiceImpl securityService) {
		return new ManagerFormLoginFilter(securityService);
	}

	/** managerFilter 只在 Shiro 的过滤链中执行 */
	@Bean
	public FilterRegistrationBean<ManagerFormLoginFilter> managerFilterRegistration(ManagerFormLoginFilter managerFilter) {
		FilterRegistrationBean<ManagerFormLoginFilter> registration = new FilterRegistrationBean<>(managerFilter);
		// Spring Boot registers every Filter bean for all requests by default; disabling the
		// registration stops it running a second time outside Shiro.
		registration.setEnabled(false);
		return registration;
	}

	@Bean(name = "shiroFilter")
	public ShiroFilterFactoryBean shiroFilter(DefaultWebSecurityManager securityManager, ManagerFormLoginFilter managerFilter) {
		ShiroFilterFactoryBean factory = new ShiroFilterFactoryBean();
		factory.setSecurityManager(securityManager);
		Map<String, Filter> filters = new LinkedHashMap<>();
		// The name used in the chain values below must match this key.
		filters.put("managerFilter", managerFilter);
		factory.setFilters(filters);
		Map<String, String> chain = new LinkedHashMap<>();
		chain.put("/manager/init/**", "anon");
		chain.put("/manager/coresysopt/querytheme", "anon");
		chain.put("/manager/**", "managerFilter");
		// The bare /manager path, which is also the login URL, is mapped to the filter explicitly.
		chain.put("/manager", "managerFilter");
		// Catch-all last: any path not matched above is open.
		chain.put("/**", "anon");
		factory.setFilterChainDefinitionMap(chain);
		return factory;
	}
}
