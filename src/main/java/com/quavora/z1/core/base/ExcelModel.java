/*
 * Export request passed to ExcelService, holding the file name, field and title column maps,
 * selected row ids, extra query parameters and the rows.
 */
package com.quavora.z1.core.base;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Excel导出请求：文件名、列（field 属性名，title 标题）、数据行
 */
@Data
public class ExcelModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fileName;
	private List<Map<String, String>> columns;
	/** 选中行的RWID（JSON数组） */
	private String checkRwid;
	/** 导出查询的其他参数 */
	private Map<String, Object> extraMap = new HashMap<>();
	/**
	 * Held as Object; ExcelServiceImpl converts it with fastjson and expects a JSON array.
	 */
	private Object list;
}
