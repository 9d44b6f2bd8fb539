/*
 * Spring MVC setup that registers the resource-code interceptor and puts a fastjson converter
 * ahead of the default converters. It also defines the multipart resolver that BaseController's
 * uploads depend on.
 */
package com.quavora.z1.core.framework;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.support.config.FastJsonConfig;
import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;
import com.quavora.z1.core.security.permission.ResourceCodeInterceptor;

/**
 * web配置：fastjson 转换器、上传解析器、资源权限拦截
 */
@Configuration
public class WebConfig implements WebMvcConfigurer {
	@Autowired
	ResourceCodeInterceptor resourceCodeInterceptor;

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// No path patterns are given, so the interceptor applies to every mapped request.
		registry.addInterceptor(resourceCodeInterceptor);
	}

	@Override
	public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
		FastJsonHttpMessageConverter converter = new FastJsonHttpMessageConverter();
		FastJsonConfig config = new FastJsonConfig();
		config.setCharset(StandardCharsets.UTF_8);
		config.setDateFormat("yyyy-MM-dd HH:mm:ss");
		// WriteMapNullValue keeps null fields in the JSON, and turning off circular-reference
		// detection stops fastjson from writing $ref markers for objects that appear more than
		// once.
		config.setSerializerFeatures(SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
		converter.setFastJsonConfig(config);
		converter.setSupportedMediaTypes(Arrays.asList(MediaType.APPLICATION_JSON, new MediaType("application", "*+json")));
		// Index 0 lets this converter take JSON ahead of the default converters, because Spring
		// uses the first converter that can handle the type.
		converters.add(0, converter);
	}

	/**
	 * DispatcherServlet looks up this bean name; without it, requests are never wrapped as
	 * MultipartHttpServletRequest. The default limit of 1073741824 bytes is 1 GiB, and larger
	 * uploads are rejected.
	 */
	@Bean(name = "multipartResolver")
	public CommonsMultipartResolver multipartResolver(@Value("${quavora.upload-max-size:1073741824}") long maxSize) {
		CommonsMultipartResolver resolver = new CommonsMultipartResolver();
		resolver.setDefaultEncoding("UTF-8");
		resolver.setMaxUploadSize(maxSize);
		return resolver;
	}
}
