/*
 * Spring repository for CoreRptWorkflowInst that adds two list reads, one keyed by a single String
 * and one by a parameter map; both declare throws Exception.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreRptWorkflowInst;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

	/** 
	* 类名称:CoreRptWorkflowInstMapper
	*/
@Repository
public interface CoreRptWorkflowInstMapper extends BaseMapper<CoreRptWorkflowInst>{
	
	List<CoreRptWorkflowInst> selectDaiB(String pid) throws Exception;
	
	/**
	 * 查询所有
	 * @param map
	 * @return
	 * @throws Exception
	 */
	List<CoreRptWorkflowInst> selectAllChildren(Map<String, Object> map) throws Exception;

}
