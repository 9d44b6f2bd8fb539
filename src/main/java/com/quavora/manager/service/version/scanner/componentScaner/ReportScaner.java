/*
 * Collects the report records that Print components on the scanned page model refer to, as version
 * resources. Report ids are gathered with blanks and repeats dropped, turned into one RWID filter
 * on the core report table, and each row that getTableModelData returns is wrapped in a
 * TableModelResource.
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

public class ReportScaner extends CompnentScanerBase {

	public ReportScaner(PageModelScaner pageModelScaner) throws Exception {
		super(pageModelScaner);
		
	}

	@Override
	public List<VerionResourceBase> doScan() throws Exception {
		return getReportResouce();
	}
	
	private List<VerionResourceBase> getReportResouce() throws Exception
	{
		List<VerionResourceBase> ret = Lists.newArrayList();
		JSONArray reportComponentArray = eval(JSONArray.class,"$.items[xtype='Print']");
		List<String> reportList = Lists.newArrayList();
		for(Object reportComponent:reportComponentArray)
		{
			String reportId = ((JSONObject)reportComponent).getString("reportId");
			// Blank ids and repeats are dropped, so reportId values r1, r1 and a blank leave the
			// single list [r1].
			if(StringUtils.isNotBlank(reportId)&&!reportList.contains(reportId))
				reportList.add(reportId);
		}
		// When there are no report ids, no filter is built and no table query runs; the empty list
		// is returned.
		if(reportList.size()==0)
			return ret;
		String reportTableId = CompnentScanerBase.CORE_REPORT_TABLE_ID;
		String filter = getIds(reportList," RWID in ( ");
		CoreTables tb = new CoreTables();
		tb.setRWID(reportTableId);
		tb.setDataFilterCnd(filter);
		List<CoreTables> ts=pageModelScaner.getMenuResource().getTableModelData(Lists.newArrayList(tb));
		for(CoreTables t:ts)
			ret.add(new TableModelResource(pageModelScaner.verionResource.manager,t));
		return ret;
	}

}
