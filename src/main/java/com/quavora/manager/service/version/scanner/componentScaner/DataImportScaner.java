/*
 * Finds DataImport components among the design's top-level items and returns their import
 * templates as version resources. Distinct non-blank templeteId values are gathered in first-seen
 * order. getDataImportResbyIds then fetches those rows from the report table in one RWID IN query
 * and wraps each as a TableModelResource.
 */
package com.quavora.manager.service.version.scanner.componentScaner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.service.version.TableModelResource;
import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.manager.service.version.scanner.PageModelScaner;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/** 
 * @ClassName: DataImportScaner 
 * @Description: 导入模板扫描器 
 *  
 */
public class DataImportScaner extends CompnentScanerBase{

	public DataImportScaner(PageModelScaner pageModelScaner) throws Exception {
		super(pageModelScaner);
	}

	/* (non-Javadoc)
	 * @see com.quavora.manager.service.version.scanner.componentScaner.CompnentScanerBase#doScan()
	 */
	@Override
	public List<VerionResourceBase> doScan() throws Exception {
		return getDataImportResouce();
	}
	private List<VerionResourceBase> getDataImportResouce() throws Exception{
		List<VerionResourceBase> ret = Lists.newArrayList();
		// Items with xtype DataImport only; eval yields an empty array when none exist.
		JSONArray importComponentArray = eval(JSONArray.class,"$.items[xtype='DataImport']");
		List<String> templeteIds = Lists.newArrayList();
		for (Object importComponent : importComponentArray) {
			String templeteId = ((JSONObject) importComponent).getString("templeteId");
			if(StringUtils.isNotBlank(templeteId) && !templeteIds.contains(templeteId)) {
				templeteIds.add(templeteId);
			}
		}
		// The id list may be empty here; the helper below handles that case.
		ret.addAll(this.getDataImportResbyIds(templeteIds));
		return ret;
	}
	private List<VerionResourceBase> getDataImportResbyIds(List<String> templeteIds) throws Exception{
		List<VerionResourceBase> ret = Lists.newArrayList();
		// Returning before getIds keeps an empty list from producing a malformed IN clause and
		// skips the query.
		if(templeteIds.size()==0) {
			return ret;
		}
		String reportTableId =CompnentScanerBase.CORE_REPORT_TABLE_ID;
		String filter =	getIds(templeteIds,	" RWID in ( ");
		CoreTables tb = new  CoreTables();
		tb.setRWID(reportTableId);
		tb.setDataFilterCnd(filter);
		List<CoreTables>  ts = pageModelScaner.getMenuResource().getTableModelData(Lists.newArrayList(tb));
		for(CoreTables t:ts)
		{
			ret.add(new TableModelResource(pageModelScaner.verionResource.manager,t));
		}
		return ret;
	}

}
