package com.quavora.manager.service;

import com.quavora.manager.entity.CoreSysOpt;
import com.quavora.z1.core.base.BaseService;

import java.util.Map;

/**
 * Service for system options, looked up by an org id together with an option id.
 */
public interface CoreSysOptService extends BaseService<CoreSysOpt> {
	public String findbyid(String orgid, String optid);

	/**
	 * 根据参数得到XTYPEC
	 * 
	 * @param orgid
	 * @param optid
	 * @return
	 */
	public String findXtypecByRwid(String orgid, String optid);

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
	 * Like findXtypecByRwid, but without falling back to the option's XTYPEC.
	 */
	String findRealXtypecByRwid(String orgid, String optid);
}
