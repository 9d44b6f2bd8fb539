package com.quavora.manager.mapper;

import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/** 
* 类名称:CoreFwReportMapper
*/
@Repository
public interface CoreFwReportMapper {
    /**
     * @param RPTMX_ID
     */
	public void deleteFmDataByReportMxId(@Param("RPTMX_ID") String RPTMX_ID);
    /**
     * @param map
     */
	public void insertFmData(Map<String, Object> map) ;
    /**
     * @param map
     */
	public void insertOrgBaseDate(Map<String, Object> map);
}
