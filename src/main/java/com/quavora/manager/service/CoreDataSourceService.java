/*
 * Declares the service operations for data-source management: paged query and insert of records,
 * Excel export written to the servlet response, SQL script execution and SQL template generation.
 * It also covers adding data-change log entries and reading them back page by page as
 * CoreBiaodywrz lists.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreBiaodywrz;
import com.quavora.z1.core.base.ExcelModel;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.common.PageParams;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据源配置模块 Service
 * 
 */
public interface CoreDataSourceService {

	/**
	 * 分页查询数据源管理表
	 * 
	 * @param params
	 *            包含当前页和页面显示条数、其它信息
	 * @return 包含各字段的列表
	 * @throws Exception
	 *             Exception
	 */
	RetPageVo query(Map<String, Object> params) throws Exception;

	/**
	 * 新增数据源数据
	 */
	RetVo post(List<Map<String, Object>> params) throws Exception;

	/**
	 * The output goes to the given response, which is why the method returns nothing.
	 */
	void export(ExcelModel model , HttpServletRequest request, HttpServletResponse response) throws Exception;

	void initParams(Map<String, Object> params);

	/**
	 * 执行sql
	 */
	public RetVo execSqlScript(Map<String, Object> sqlparams) throws Exception;


	/**
	 * 生成sql模板.
	 */
	RetVo findSqlC(Map<String, Object> params) throws Exception;

	/**
	 * It takes the same kind of sqlparams map as execSqlScript but returns a String instead of a
	 * RetVo.
	 */
	String getsql(Map<String, Object> sqlparams) throws Exception;

	RetVo checkDao(Map<String,Object> params) throws Exception;

	/**
	 * Adds one data-change log entry for record rwid of the table given by id and number.
	 */
	void addDataLog(String tbId, String tbBh, String rwid, String strContent) throws Exception;

	/**
	 * The three log readers share one shape: a list of keys (table ids, table numbers or ywids)
	 * together with PageParams for paging.
	 */
	List<CoreBiaodywrz> getDataLog(List<String> tbIds, PageParams pm) throws Exception;

	List<CoreBiaodywrz> getDataLogByTableBh(List<String> tablebhs, PageParams pm) throws Exception;

	List<CoreBiaodywrz> getDataLogByYwId(List<String> ywids, PageParams pm) throws Exception;
}
