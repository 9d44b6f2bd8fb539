/*
 * Scans pages embedded or rendered from this design. Each distinct non-blank modelId of the
 * top-level PageQuote items is scanned by page id as it is met. Then the first call of each render
 * function in the raw text is followed by page or menu, code or id. All work goes through the
 * shared scanner, and null is returned.
 */
package com.quavora.manager.service.version.scanner.componentScaner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.manager.service.version.scanner.PageModelScaner;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PageQuote extends CompnentScanerBase {

	public PageQuote(PageModelScaner pageModelScaner) throws Exception {
		super(pageModelScaner);
	}

	@Override
	public List<VerionResourceBase> doScan() throws Exception {

		return this.getResouce();
	}

	private List<VerionResourceBase> getResouce() throws Exception {
		String param;
		JSONArray pageQuoteComponentArray = eval(JSONArray.class, "$.items[xtype='PageQuote']");
		List<String> pageIds = Lists.newArrayList();
		for (Object pageJson : pageQuoteComponentArray) {
			String pageid = ((JSONObject) pageJson).getString("modelId");
			if (StringUtils.isNotBlank(pageid) && !pageIds.contains(pageid)) {
				pageIds.add(pageid);
				// Scanning happens inside the loop, so a duplicate modelId is skipped before a
				// second scan.
				this.scanerPageById(pageid);
			}
		}

		// Only the first occurrence of each render call is read, taking its first argument.
		param = getFirstParam("renderByMenuCode\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByMenuCode(param);
		}
		param = getFirstParam("renderByMenuId\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByMenuId(param);
		}
		param = getFirstParam("renderByPageId\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageById(param);
		}
		param = getFirstParam("renderByPageCode\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByCode(param);
		}
		// Callers receive null; the referenced pages and menus are reached only through the scans
		// above.
		return null;
	}
}
