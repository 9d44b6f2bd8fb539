package com.quavora.z1.core.excel;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.quavora.z1.core.base.ExcelModel;

/**
 * Excel导出
 */
public interface ExcelService {
	/**
	 * 把 model 的数据行按其列写成xlsx下载
	 */
	void executeExportUserDef(ExcelModel model, HttpServletRequest request, HttpServletResponse response) throws Exception;
}
