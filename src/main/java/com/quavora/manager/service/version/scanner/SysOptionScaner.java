/*
 * Adds the front and manager home-page settings as dependencies of a menu. For each of the two
 * option ids, it collects three kinds of rows. First the option row, then its detail rows, then
 * the home-page design rows. The design rows are found through page codes pulled by regex from the
 * option's script, looked up for the menu's org. Every row is wrapped as a TableModelResource.
 */
package com.quavora.manager.service.version.scanner;

import com.google.common.collect.Lists;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.service.CoreSysOptService;
import com.quavora.manager.service.version.MenuPacker;
import com.quavora.manager.service.version.MenuResource;
import com.quavora.manager.service.version.TableModelResource;
import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.z1.core.context.Context;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 拆分出首页资源
 *
 */
public class SysOptionScaner extends VersionPackResourceDependScanerBase {
	/**
	 * Each id is matched against RWID in the option table and SYSOPTID in the detail table.
	 */
	public static String FRONT_HOME_DICT_ID = "6082D0CB7E0C4CA8AB81DAF1A0889BDD";
	public static String MANAGER_HOME_DICT_ID = "A09938EE24E54E05B4E28F09ABBB80FE";
	// 域明细信息。
	private static String CORE_SYSOPTMX_TABLE_ID="BC3F9B35B8C84A58B60EB2643A1F4D1C";
	// 域信息。
	private static String CORE_SYSOPT_TABLE_ID="901CF522AAFE4B09B2BA8DB6F4DCD7FB";
	//首页设计信息
	private static String CORE_HOMEPAGE_DESIGN_TABLE_ID = "215587F84D0D451F82044C281CC556EB";

	public SysOptionScaner(VerionResourceBase verionResource) {
		super(verionResource);
	}

	/**
	 * Doubles embedded single quotes and wraps the value, so O'X becomes 'O''X'.
	 */
	private static String quoteLiteral(String value) {
		return "'" + StringUtils.replace(value, "'", "''") + "'";
	}

	MenuResource getMenuResource() {
		return (MenuResource) verionResource;
	}
	CoreSysOptService getCoreSysOptService() {
		// Fetched from the application context on every call rather than held in a field.
		return Context.getInstance().getBean(CoreSysOptService.class);
	}

	@Override
	public void doScan(MenuPacker packer) throws Exception {
		// Front-page dependencies are added before manager-page ones, each as one list.
		packer.addDependenciy(getFrontHomePage());
		packer.addDependenciy(getManagerHomePage());
	}

	private List<VerionResourceBase> getFrontHomePage() throws Exception {
		String orgId = getMenuResource().getMenuEntity().getORGID();
		List<VerionResourceBase> ret =Lists.newArrayList();
		//获取域
		List<CoreTables> tbs=getMenuResource().getTableModelData(CORE_SYSOPT_TABLE_ID,"RWID='"+FRONT_HOME_DICT_ID+"'");
		if(tbs.size()>0)
			for(CoreTables t:tbs)ret.add(new TableModelResource(verionResource.manager,t));
		//获取域明细
		tbs=getMenuResource().getTableModelData(CORE_SYSOPTMX_TABLE_ID,"SYSOPTID='"+FRONT_HOME_DICT_ID+"'");
		if(tbs.size()>0)
			for(CoreTables t:tbs)ret.add(new TableModelResource(verionResource.manager,t));
		//获取首页页面页面id
		//返回的数据 case 1 : return '7E1B8B0A49BA46DA87629127B6960D00';break;default:return '7E1B8B0A49BA46DA87629127B6960D00';
		//截取return 后的单引号内的值  7E1B8B0A49BA46DA87629127B6960D00
		String script = getCoreSysOptService().findXtypecByRwid(orgId, FRONT_HOME_DICT_ID);
		// A null script becomes "", so the regex matches nothing and only the option and detail
		// rows are returned.
		if(null==script)script="";
		//通过正则获取字符串中的所有ID
		Pattern r = Pattern.compile("return '(.*?)'");
		Matcher m = r.matcher(script);
		List<String> homeCodes = Lists.newArrayList();
		while(m.find()) {
			// The pattern has exactly one group, so this is always true.
			if(m.groupCount() == 1){
				homeCodes.add(m.group(1));
			}
		}
		//通过首页页面id获取首页设计
		if(homeCodes.size()>0){
			for (String homeCode : homeCodes){
				// Each code is queried separately, and the results of all codes are appended to
				// the same list.
				tbs = getMenuResource().getTableModelData(CORE_HOMEPAGE_DESIGN_TABLE_ID,"OBJCODE="+quoteLiteral(homeCode));
				if(tbs.size()>0)
					for(CoreTables t:tbs)ret.add(new TableModelResource(verionResource.manager,t));
			}
		}
		return ret;
	}
	private List<VerionResourceBase> getManagerHomePage() throws Exception {
		String orgId = getMenuResource().getMenuEntity().getORGID();
		List<VerionResourceBase> ret =Lists.newArrayList();
		//获取域
		List<CoreTables> tbs=getMenuResource().getTableModelData(CORE_SYSOPT_TABLE_ID,"RWID='"+MANAGER_HOME_DICT_ID+"'");
		if(tbs.size()>0)
			for(CoreTables t:tbs)ret.add(new TableModelResource(verionResource.manager,t));
		//获取域明细
		tbs=getMenuResource().getTableModelData(CORE_SYSOPTMX_TABLE_ID,"SYSOPTID='"+MANAGER_HOME_DICT_ID+"'");
		if(tbs.size()>0)
			for(CoreTables t:tbs)ret.add(new TableModelResource(verionResource.manager,t));
		//获取首页页面页面id
		//返回的数据 case 1 : return '7E1B8B0A49BA46DA87629127B6960D00';break;default:return '7E1B8B0A49BA46DA87629127B6960D00';
		//截取return 后的单引号内的值  7E1B8B0A49BA46DA87629127B6960D00
		String script = getCoreSysOptService().findXtypecByRwid(orgId, MANAGER_HOME_DICT_ID);
		// With no script, the option and detail rows already collected are returned. This has the
		// same effect as the front-page path's empty-string fallback.
		if(StringUtils.isBlank(script))
			return ret;
		//通过正则获取字符串中的所有ID
		Pattern r = Pattern.compile("return '(.*?)'");
		Matcher m = r.matcher(script);
		List<String> homeCodes = Lists.newArrayList();
		while(m.find()) {
			if(m.groupCount() == 1){
				homeCodes.add(m.group(1));
			}
		}
		//通过首页页面id获取首页设计
		if(homeCodes.size()>0){
			for (String homeCode : homeCodes){
				tbs = getMenuResource().getTableModelData(CORE_HOMEPAGE_DESIGN_TABLE_ID,"OBJCODE="+quoteLiteral(homeCode));
				if(tbs.size()>0)
					for(CoreTables t:tbs)ret.add(new TableModelResource(verionResource.manager,t));
			}
		}
		return ret;
	}
}
