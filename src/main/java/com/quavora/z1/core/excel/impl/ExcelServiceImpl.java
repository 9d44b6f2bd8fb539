/*
 * Builds an xlsx workbook in memory from an ExcelModel and streams it as a download. Rows are
 * normalised to a fastjson array, and columns come from the model's field and title maps or, when
 * those are absent, from the keys of the first row. The header and data rows are then written with
 * every cell as text.
 */
package com.quavora.z1.core.excel.impl;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.z1.core.base.ExcelModel;
import com.quavora.z1.core.excel.ExcelService;

/**
 * xlsx导出（POI）：未给出列时按第一行的属性导出
 */
@Service
public class ExcelServiceImpl implements ExcelService {

	@Override
	public void executeExportUserDef(ExcelModel model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The cast needs model.getList() to serialise to a JSON array, such as a List of beans or
		// maps; a single bean becomes a JSONObject and throws ClassCastException.
		JSONArray rows = model.getList() == null ? new JSONArray() : (JSONArray) JSON.toJSON(model.getList());
		Map<String, String> columns = new LinkedHashMap<>();
		if (model.getColumns() != null) {
			// Example: {field: "NAME"} with no title maps NAME to NAME. A repeated field keeps its
			// first position but takes the later title, as LinkedHashMap does.
			model.getColumns().forEach(c -> columns.put(c.get("field"), StringUtils.defaultString(c.get("title"), c.get("field"))));
		} else if (!rows.isEmpty()) {
			// Only the first row's keys are used, so keys found only in later rows are not
			// exported; with no rows and no columns the sheet has an empty header row.
			rows.getJSONObject(0).keySet().forEach(k -> columns.put(k, k));
		}
		List<String> fields = new ArrayList<>(columns.keySet());
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			Sheet sheet = wb.createSheet();
			Row head = sheet.createRow(0);
			for (int i = 0; i < fields.size(); i++) {
				head.createCell(i).setCellValue(columns.get(fields.get(i)));
			}
			for (int r = 0; r < rows.size(); r++) {
				JSONObject row = rows.getJSONObject(r);
				Row line = sheet.createRow(r + 1);
				for (int i = 0; i < fields.size(); i++) {
					// Missing or null values become empty cells, and any other value is written as
					// its string form.
					line.createCell(i).setCellValue(StringUtils.defaultString(row.getString(fields.get(i))));
				}
			}
			String name = StringUtils.defaultIfBlank(model.getFileName(), "export") + ".xlsx";
			response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			// The name is URL-encoded so non-ASCII names survive in the header; URLEncoder turns
			// spaces into '+'.
			response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(name, "UTF-8"));
			OutputStream out = response.getOutputStream();
			wb.write(out);
			out.close();
		}
	}
}
