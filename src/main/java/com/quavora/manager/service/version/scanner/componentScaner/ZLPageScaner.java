/*
 * Packages the page models that ZlPage components embed in the scanned page model, then scans
 * those pages as well. Distinct non-blank pageModelId values become one RWID filter on the core
 * model design table. Each returned row is wrapped as a TableModelResource before the nested pages
 * are scanned.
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

public class ZLPageScaner extends CompnentScanerBase {

	public ZLPageScaner(PageModelScaner pageModelScaner) throws Exception {
		super(pageModelScaner);
		
	}

	@Override
	public List<VerionResourceBase> doScan() throws Exception {
		return getZLPageResouce();
	}
	
	private List<VerionResourceBase> getZLPageResouce() throws Exception
	{
		List<VerionResourceBase> ret = Lists.newArrayList();
		JSONArray zlPageComponentArray = eval(JSONArray.class,"$.items[xtype='ZlPage']");
		//表单组件里的自由布局组件
		List<String> pageIds = Lists.newArrayList();
		for(Object pageJson:zlPageComponentArray)
		{
			String pageid = ((JSONObject)pageJson).getString("pageModelId");
			if(StringUtils.isNotBlank(pageid)&&!pageIds.contains(pageid))
				pageIds.add(pageid);
		}
		// With no embedded page ids, nothing is queried and the empty list is returned.
		if(pageIds.size()==0)
			return ret;
		String tableId = CompnentScanerBase.CORE_MODEL_DESIGN_TABLE_ID;
		String filter = getIds(pageIds," RWID in ( ");
		CoreTables tb = new CoreTables();
		tb.setRWID(tableId);
		tb.setDataFilterCnd(filter);
		List<CoreTables> ts=pageModelScaner.getMenuResource().getTableModelData(Lists.newArrayList(tb));
		for(CoreTables t:ts)
			ret.add(new TableModelResource(pageModelScaner.verionResource.manager,t));
		// The flag is raised before the nested scans start, so it is already true while scanerPage
		// runs for each page.
		pageModelScaner.hasScanZLPage = true;//设置标志位 不在继续扫描 自由布局组件
		for(String pageId:pageIds)
		{
			scanerPage(pageId);
		}
		
		return ret;
	}

}
