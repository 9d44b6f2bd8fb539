/*
 * Finds DataExport components among the design's top-level items and returns their export
 * templates as version resources. The distinct non-blank templeteId values are fetched in one
 * query on the report table, filtered by an RWID IN list. Each returned row becomes a
 * TableModelResource; with no ids, no query is made.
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
 * @ClassName: DataExportScaner 
 * @Description: 导出模板扫描器 
 *  
 */
public class DataExportScaner extends CompnentScanerBase{

	public DataExportScaner(PageModelScaner pageModelScaner) throws Exception {
		super(pageModelScaner);
	}

	/* (non-Javadoc)
	 * @see com.quavora.manager.service.version.scanner.componentScaner.CompnentScanerBase#doScan()
	 */
	@Override
	public List<VerionResourceBase> doScan() throws Exception {
		return this.getDataExportResouce();
	}
	
	private List<VerionResourceBase> getDataExportResouce() throws Exception{
		List<VerionResourceBase> ret = Lists.newArrayList();
		// The filter selects items whose xtype is DataExport; eval yields an empty array when none
		// exist.
		JSONArray exportComponentArray = eval(JSONArray.class,"$.items[xtype='DataExport']");
		List<String> templeteIds = Lists.newArrayList();
		for (Object exportComponent : exportComponentArray) {
			String templeteId = ((JSONObject) exportComponent).getString("templeteId");
			if(StringUtils.isNotBlank(templeteId) && !templeteIds.contains(templeteId)) {
				templeteIds.add(templeteId);
			}
		}
		if(templeteIds.size()==0) {
			return ret;
		}
		// The query describes the report table model and restricts it to the collected ids; getIds
		// needs the non-empty list checked above.
		String reportTableId = CompnentScanerBase.CORE_REPORT_TABLE_ID;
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
