/*
 * Lombok @Data generates accessors, equals, hashCode and toString for the seven string fields,
 * which keep their upper-case names as property names.
 */
package com.quavora.z1.core.base;

import java.io.Serializable;

import lombok.Data;

/**
 * 通用键值对（字典项、字段列表）
 */
@Data
public class BaseKeyValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private String KEY;
	private String CODE;
	private String VALUE;
	private String DCMX_KEY;
	private String ZDZ_ZIDZ;
	private String SYS_PARENTID;
	private String SYS_PARENTS;
}
