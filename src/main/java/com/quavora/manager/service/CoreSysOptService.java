package com.quavora.manager.service;

import com.quavora.manager.entity.CoreSysOpt;
import com.quavora.z1.core.base.BaseService;

import java.util.Map;

/**
 * Service for system options, looked up by a row id together with a column name.
 */
public interface CoreSysOptService extends BaseService<CoreSysOpt> {
	public String findbyid(String id, String rwcolumn);

	/**
	 * 根据参数得到XTYPEC
	 * 
	 * @param rwcode
	 * @param rwcolumn
	 * @return
	 */
	public String findXtypecByRwid(String rwcode, String rwcolumn);

	/**
	 * 得到所有的参数配置
	 * 
	 * @return {"rwid":value}
	 * @throws Exception
	 */
	public String findTheme() throws Exception;

	/**
	 * 删除主题sql
	 * 
	 * @param map
	 * @throws Exception
	 */
	public void removetheme(Map<String, Object> map) throws Exception;

	/**
	 * Like findXtypecByRwid, but keyed by a row guid.
	 */
	String findRealXtypecByRwid(String rwguid, String rwcolumn);
}
