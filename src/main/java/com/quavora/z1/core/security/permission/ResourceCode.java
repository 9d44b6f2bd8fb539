/*
 * Runtime method annotation naming the resource a handler requires; ResourceCodeInterceptor reads
 * it on each request.
 */
package com.quavora.z1.core.security.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 处理器需要当前用户拥有资源 resId
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ResourceCode {
	/**
	 * Compared with RES_ID among the current user's granted resources.
	 */
	String resId();
}
