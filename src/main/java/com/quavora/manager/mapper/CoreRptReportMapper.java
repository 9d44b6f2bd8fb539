/*
 * Spring repository for CoreRptReport that adds two reads driven by parameter maps, one returning
 * entities and one returning raw column maps.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreRptReport;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

	/** 
	* 类名称:CoreRptReportMapper
	*/
@Repository
public interface CoreRptReportMapper extends BaseMapper<CoreRptReport>{

	List<CoreRptReport> selectAllOrgsByPid(Map<String,Object> param);


	/**
	 * Rows come back as maps keyed by column, with no entity mapping.
	 */
	List<Map<String, Object>> selectOrgReportAuditStatus(Map<String,Object> param);
}
