/*
 * Static accessors fetch platform service and mapper beans from the shared Context, so version
 * code can reach table, resource, file and model-design services without holding references. Each
 * call looks the bean up again. The table-model helpers turn a single table id and filter into the
 * list form, which hands everything to the tables service to collect table models and big-field
 * files into a target directory.
 */
package com.quavora.manager.service.version;

import com.quavora.admin.service.CoreResService;
import com.quavora.manager.entity.CoreModelDesign;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.mapper.CoreModelDesignMapper;
import com.quavora.manager.service.CoreDbService;
import com.quavora.manager.service.CoreFileResService;
import com.quavora.manager.service.CoreModelDesignService;
import com.quavora.manager.service.CoreTablesService;
import com.quavora.z1.core.context.Context;

import java.util.Arrays;
import java.util.List;

/**
 * 获取公共框架服务
 *
 */
public class VersionServiceHelper {

	
	/**
	 * 获取平台核心数据库连接服务
	 * 
	 * @return
	 */
	public static CoreDbService getCoreDbService() {
		return Context.getInstance().getBean(CoreDbService.class);
	}

	/**
	 * 获取平台资源服务服务
	 * 
	 * @return
	 */
	public static CoreResService getCoreResService() {
		return Context.getInstance().getBean(CoreResService.class);
	}

	/**
	 * 获取平台数据表服务
	 * 
	 * @return
	 */
	public static CoreTablesService getCoreTablesService() {
		return Context.getInstance().getBean(CoreTablesService.class);
	}

	public static CoreFileResService getCoreFileResService() {
		return Context.getInstance().getBean(CoreFileResService.class);
	}

	public static CoreModelDesignMapper getCoreModelDesignMapper() {
		return Context.getInstance().getBean(CoreModelDesignMapper.class);
	}
	public static CoreModelDesignService getCoreModelDesignService() {
		return Context.getInstance().getBean(CoreModelDesignService.class);
	}

	public static CoreModelDesign getCoreModelDesignById(String pageModelId) throws Exception {
		return getCoreModelDesignMapper().selectByPrimaryKey(pageModelId);
	}
	/**
	 * 根据表结构id获取表结构信息
	 * @param tableId
	 * @param datafilter 前端限制的筛选字段
	 * @param targetDir
	 * @throws Exception
	 */
	public static List<CoreTables> getTableModelData(String tableId, String datafilter,String targetDir) throws Exception {
		CoreTables coreTables = new CoreTables();
		coreTables.setRWID(tableId);
		coreTables.setDataFilterCnd(datafilter);
		// Wraps one query object carrying only the id and filter condition, so both overloads
		// share one path.
		return getTableModelData(Arrays.asList(coreTables),targetDir);
	}
	/**
	 * 根据表结构id获取表结构信息
	 * @param tbs
	 * @param targetDir
	 * @throws Exception
	 */
	public static List<CoreTables> getTableModelData(List<CoreTables> tbs,String targetDir) throws Exception {
		// targetDir is passed through unchanged; the tables service decides what is written there
		// and what list is returned.
		return getCoreTablesService().getTableModelAndBigfieldFiles(tbs, targetDir);
	}
}
