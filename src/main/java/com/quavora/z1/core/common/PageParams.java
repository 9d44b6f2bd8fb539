/*
 * Paging defaults: page 1 with 20 rows per page, with accessors generated by Lombok.
 */
package com.quavora.z1.core.common;

import java.io.Serializable;

import lombok.Data;

/**
 * 分页参数
 */
@Data
public class PageParams implements Serializable {
	private static final long serialVersionUID = 1L;

	private int page = 1;
	private int limit = 20;
}
