package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreRptWorkflowLog;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

	/** 
	* 类名称:CoreRptWorkflowLogMapper
	*/
@Repository
public interface CoreRptWorkflowLogMapper extends BaseMapper<CoreRptWorkflowLog>{
/**
 * 根据sys_pid 获取上报消息
 * @param pid
 * @return
 * @throws Exception 
 */
	List<CoreRptWorkflowLog> selectByPid(@Param(value="SYS_PID")String pid) throws Exception;


}
