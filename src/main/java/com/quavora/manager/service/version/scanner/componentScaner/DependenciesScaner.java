/*
 * Reads the design's dependencies array and routes each entry to a handler by its type. File
 * entries become FileResources, and template entries become report-table rows wrapped as
 * TableModelResources. Workflow keys go to a WorkFlowScaner. Menu and page-model entries are
 * handed to the shared scanner and add nothing to the returned list. Unrecognised types are
 * skipped.
 */
package com.quavora.manager.service.version.scanner.componentScaner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.service.version.FileResource;
import com.quavora.manager.service.version.TableModelResource;
import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.manager.service.version.scanner.PageModelScaner;
import com.quavora.z1.core.util.FileUitls;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/** 
 * @ClassName: DependenciesScaner 
 * @Description: 插件依赖扫描器
 *  
 */
public class DependenciesScaner extends CompnentScanerBase{

	public DependenciesScaner(PageModelScaner pageModelScaner) throws Exception {
		super(pageModelScaner);
	}

	/* (non-Javadoc)
	 * @see com.quavora.manager.service.version.scanner.componentScaner.CompnentScanerBase#doScan()
	 */
	@Override
	public List<VerionResourceBase> doScan() throws Exception {
		return getDevResouce();
	}
	private List<VerionResourceBase> getDevResouce() throws Exception{
		List<VerionResourceBase> ret = Lists.newArrayList();
		// Each entry is an object with type and value; a missing array becomes empty.
		List<?> depends = eval(JSONArray.class,"$.dependencies");
		List<String> files = Lists.newArrayList();
		List<String> menus = Lists.newArrayList();
		List<String> pageModels = Lists.newArrayList();
		List<String> templetes = Lists.newArrayList();
		List<String> workflows = Lists.newArrayList();
		for (Object dependency : depends) {
			String type = ((JSONObject) dependency).getString("type");
			String value = ((JSONObject) dependency).getString("value");
			// Type names are compared without regard to case. Only file values are checked for
			// blanks and duplicates; the other lists keep every value as given.
			if(type.equalsIgnoreCase("file")) {
				if(StringUtils.isNotBlank(value) && !files.contains(value)) {
					files.add(value);
				}
			}else if(type.equalsIgnoreCase("menu")) {
				menus.add(value);
			}else if(type.equalsIgnoreCase("pageModel")) {
				pageModels.add(value);
			}else if(type.equalsIgnoreCase("templete")) {
				templetes.add(value);
			}else if(type.equalsIgnoreCase("workflow")) {
				workflows.add(value);
			}
		}
		// Handlers run in this order: files, menus, page models, templates, workflows. A thrown
		// exception, such as a missing menu id, stops every handler after it.
		ret.addAll(this.getFileRes(files));
		ret.addAll(this.getMenus(menus));
		ret.addAll(this.getPageModel(pageModels));
		ret.addAll(this.getTempletes(templetes));
		ret.addAll(this.getWorkFlow(workflows));
		return ret;
	}
	
	List<VerionResourceBase> getTempletes(List<String> templeteIds) throws Exception{
		List<VerionResourceBase> ret = Lists.newArrayList();
		if(templeteIds.size()==0)
			return ret;
		String reportTableId =  CompnentScanerBase.CORE_REPORT_TABLE_ID;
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
	
	/**
	 * Builds a WorkFlowScaner on the same shared page scanner and returns whatever it produces for
	 * these keys.
	 */
	List<VerionResourceBase> getWorkFlow(List<String> flowKeys) throws Exception{
		List<VerionResourceBase> ret = Lists.newArrayList();
		if(flowKeys.size()==0)
			return ret;
		WorkFlowScaner wfs = new WorkFlowScaner(pageModelScaner);
		ret.addAll(wfs.getWorkFlowres(flowKeys));
		return ret;
	}
	
	/**
	 * Each id is scanned through the shared scanner; the returned list stays empty, and unknown
	 * ids are skipped silently.
	 */
	List<VerionResourceBase> getPageModel(List<String> pageModels) throws Exception{
		List<VerionResourceBase> ret = Lists.newArrayList();
		if(pageModels.size() == 0)
			return ret;
		for(int i=0;i<pageModels.size();i++) {
			String modelId = pageModels.get(i);
			scanerPageById(modelId);
		}
		return ret;
	}
	
	/**
	 * Each id goes to scanerPageByMenuId, which throws for an id with no menu row; the returned
	 * list stays empty.
	 */
	List<VerionResourceBase> getMenus(List<String> menus) throws Exception{
		List<VerionResourceBase> ret = Lists.newArrayList();
		if(menus.size() == 0)
			return ret;
		for(int i=0;i<menus.size();i++) {
			String menuId = menus.get(i);
			scanerPageByMenuId(menuId);
		}
		return ret;
	}
	
	/**
	 * Each non-blank path is looked up under the class path first and then under the upload path.
	 * Only an existing file is added, under its canonical path.
	 */
	List<VerionResourceBase> getFileRes(List<String> files) throws IOException{
		List<VerionResourceBase> ret = Lists.newArrayList();
		if(files.size()==0)
			return ret;
		for(String fileUrl:files)
		{
			if(StringUtils.isNotBlank(fileUrl)) {
				// The path is appended to the base directory with no separator added, so values
				// must already carry any leading slash they need.
				File file = new File(FileUitls.getClassPath()+fileUrl);
				if(!file.exists()) {
					file = new File(FileUitls.getUploadPath()+fileUrl);
				}
				if(file.exists()) {
					FileResource fr = new FileResource(pageModelScaner.getMenuResource().manager,file.getCanonicalPath());
					ret.add(fr);
				}
			}
		}
		return ret;
	}
	
}
