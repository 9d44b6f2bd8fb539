/*
 * Base class for scanners that each inspect one page design for a kind of component and gather the
 * version resources it depends on. Every scanner shares one PageModelScaner, which holds the
 * design being scanned, a cached parsed JSON object and the version manager, and which receives
 * any nested page scans. Subclasses read the design either as parsed JSON through JSONPath or as
 * the raw JSON text through regular expressions. They then either return the resources they build,
 * or hand the referenced pages and menus to the shared scanner and its menu resources.
 */
package com.quavora.manager.service.version.scanner.componentScaner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quavora.admin.entity.CoreRes;
import com.quavora.manager.entity.CoreModelDesign;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.service.CoreModelDesignService;
import com.quavora.manager.service.version.MenuResource;
import com.quavora.manager.service.version.TableModelResource;
import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.manager.service.version.VersionManager;
import com.quavora.manager.service.version.VersionServiceHelper;
import com.quavora.manager.service.version.scanner.PageModelScaner;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
* @ClassName: CompnentScanerBase 
* @Description: 组件扫描基类
*  
*/
public abstract class CompnentScanerBase {
	/**
	 * Row ids of table models; each is set as the RWID of a CoreTables query passed to
	 * getTableModelData, and CORE_REPORT_TABLE_ID is the table the template scanners query.
	 */
	public static String CORE_MODEL_DESIGN_TABLE_ID = "AF896A18316845CDB81009CE3FC31013";
	public static String CORE_REPORT_TABLE_ID = "E6E12DF261D64EA6A71D52A9F4DE0365";
	/**
	 * Shared with every other component scanner built on the same page, so the cached JSON and
	 * nested page scans are common to all of them.
	 */
	protected PageModelScaner pageModelScaner;
	public CompnentScanerBase(PageModelScaner pageModelScaner) throws Exception {
		this.pageModelScaner = pageModelScaner;
	}
	/**
	 * Evaluates a fastjson JSONPath against the cached design object; when nothing matches and a
	 * JSONArray was asked for, an empty array is returned so callers can loop without a null
	 * check.
	 */
	protected <T> T  eval( Class<T> clazz,String JsonPathExpression) throws Exception {
		T ret =  (T) JSONPath.eval(getJsonObject(), JsonPathExpression);
		if(ret == null && clazz.equals(JSONArray.class)) {
			ret = (T) new JSONArray();
		}
		return ret;
	}
	
	
	
	/**
	 * Parses the design only on first use and stores it on the shared scanner, so later scanners
	 * of the same page reuse that object instead of parsing again.
	 */
	protected JSONObject getJsonObject() throws Exception {
		if(pageModelScaner.jsonObject == null) 
			pageModelScaner.jsonObject = pageModelScaner.coreModelDesign.getJsonObject();
		return pageModelScaner.jsonObject ;
	}
	/**
	 * Raw design text for the regex-based lookups; a null value becomes "" so matching simply
	 * finds nothing.
	 */
	protected String getJsonStr() throws Exception {
		String ret = pageModelScaner.coreModelDesign.getMODELD_VALUE();
		if(ret == null) {
			return "";
		}
		return ret;
	}


	abstract public List<VerionResourceBase> doScan() throws Exception;



	public CoreModelDesignService getCoreModelDesignService() {
		return Context.getInstance().getBean(CoreModelDesignService.class);
	}
	
	

	protected void scanerPage(String pageId)  throws Exception {
		pageModelScaner.scanerPage(pageId);
	}
	
	/**
	 * Values beginning with "$" or "+" are ignored. Otherwise the design is found by OBJCODE: two
	 * or more matches throw, none returns quietly, and exactly one has its RWID handed to the
	 * shared scanner.
	 */
	public  void scanerPageByCode(String pageCode)  throws Exception{
		Map<String,Object> map = Maps.newHashMap();
		if(pageCode.startsWith("$") || pageCode.startsWith("+")) {
			return;
		}
		map.put("OBJCODE", pageCode);
		List<CoreModelDesign> models = 	getCoreModelDesignService().findList(map);
		if(models.size()>1) {
			throw new Exception("表单模型编号:["+pageCode+"]重复");
		}else if(models.size() ==0) {
			return;
		}
		String pageId = models.get(0).getRWID();
		scanerPage(pageId);
		
	}
	
	public  void scanerPageById(String pageId)  throws Exception{
		Map<String,Object> map = Maps.newHashMap();
		if(pageId.startsWith("$") || pageId.startsWith("+")) {
			return;
		}
		CoreModelDesign model = getCoreModelDesignService().getEntity(pageId);
		if(model==null) {
			return;
		}
		scanerPage(pageId);
		
	}
	/**
	 * Looks the menu up by OBJCODE together with a fixed resource type. Duplicates throw and no
	 * match returns; a single match is built into a MenuResource and scanned.
	 */
	public  void scanerPageByMenuCode(String menuCode) throws Exception {
		Map<String,Object> map = Maps.newHashMap();
		if(menuCode.startsWith("$") || menuCode.startsWith("+")) {
			return;
		}
		map.put("OBJCODE", menuCode);
		map.put("RES_TYPE", "D0F4A751E3654AB3A714B8A0309D0BCB");
		List<CoreRes> menus = VersionServiceHelper.getCoreResService().findList(map);
		if(menus.size() > 1) {
			throw new Exception("菜单模型编号:["+menuCode+"]重复");
		}else if(menus.size() == 0) {
			return ;
		}else {
			String menuId = menus.get(0).getRWID();
			MenuResource menures =  VersionManager.RessourceBuilder.genMenuRes(pageModelScaner.verionResource.manager, menuId);
			menures.scan();
		}
	}
	
	
	/**
	 * Unlike the lookup by code, a menu id with no matching row throws, which stops the calling
	 * scan.
	 */
	public  void scanerPageByMenuId(String menuId) throws Exception {
		Map<String,Object> map = Maps.newHashMap();
		if(menuId.startsWith("$") || menuId.startsWith("+")) {
			return;
		}
		map.put("OBJCODE", menuId);
		map.put("RES_TYPE", "D0F4A751E3654AB3A714B8A0309D0BCB");
		CoreRes menu = (CoreRes)VersionServiceHelper.getCoreResService().getEntity(menuId);
		if(menu == null) {
			throw new Exception("菜单模型编号:["+menuId+"]不存在");
		}else {
			MenuResource menures =  VersionManager.RessourceBuilder.genMenuRes(pageModelScaner.verionResource.manager, menuId);
			menures.scan();
		}
	}


	/**
	 * Only the first match in the raw JSON is used; group 1 is split on commas and paramIndex
	 * counts from 1. For example, text openPageByMenuCode("M01",x) with index 1 gives the piece
	 * "M01", and the quotes are then stripped. Fewer pieces than paramIndex leaves ret null.
	 */
	String getFirstParam(String expr, Integer paramIndex) throws Exception {
		String json = getJsonStr();
		Pattern p = Pattern.compile(expr);
		Matcher m = p.matcher(json);
		String ret = null;
		// only the first match is inspected
		if(m.find() && m.groupCount()>0) {
			String group = m.group(1);
			String[] rs = group.split(",");
			if(rs.length >= paramIndex) {
				ret = rs[paramIndex - 1].replaceAll("\\\"", "").replaceAll("'", "");
			}
		}
		return StringUtils.trimChar(ret,'\\');
	}
	/**
	 * Collects every value that follows propName": up to the next double quote. For
	 * "staticUrl":"img/a.png" the lazy group takes "img/a.png (its opening quote included), and
	 * removing quotes leaves img/a.png.
	 */
	List<String> getPropgetValue(String propName) throws Exception {
		String json = getJsonStr();
		String expr = propName+"\":(.+?)(?=\\\")";
		Pattern p = Pattern.compile(expr);
		Matcher m = p.matcher(json);
		List<String> ret = Lists.newArrayList();
		while(m.find()) {
			String r = m.group(1);
			r = r.replaceAll("\"", "");
			ret.add(r);
		}
		return ret;
	}
	/**
	 * Builds an SQL IN list from start. For ["a","b'c"] and " RWID in ( " the result is " RWID in
	 * ( 'a','b''c' ) ".
	 */
	String getIds(List<String> lst,String start) {
		StringBuilder stringBuilder = new StringBuilder(start);
		for(String id:lst) {
			// quotes inside the id are doubled so it stays a single SQL literal
			stringBuilder.append("'"+id.replace("'", "''")+"',");
		}
		// Drops the comma after the last id; callers only call this with a non-empty list.
		stringBuilder.deleteCharAt(stringBuilder.length()-1);
		stringBuilder.append(" ) ");
		return stringBuilder.toString();
	}
	/**
	 * Builds a query on table model tbId limited to the given row ids, and wraps each returned
	 * CoreTables as a TableModelResource.
	 */
	public List<VerionResourceBase> getTableModelVerionResource(String tbId,List<String> rwids) throws Exception{
		List<VerionResourceBase> ret = Lists.newArrayList();
		CoreTables tb = new CoreTables();
		String filter ="";
		// An always-false condition stands in for an empty id list, so no rows come back and
		// getIds is never called with nothing to join.
		if(rwids.size() > 0)
			filter =	getIds(rwids,	" RWID in ( ");
		else
			filter = 	" 1 > 1 ";
		tb.setRWID(tbId);
		tb.setDataFilterCnd(filter);
		List<CoreTables>  ts = pageModelScaner.getMenuResource().getTableModelData(Lists.newArrayList(tb));
		for(CoreTables t:ts)
		{
			ret.add(new TableModelResource(pageModelScaner.verionResource.manager,t));
		}
		return ret;
	}
}
