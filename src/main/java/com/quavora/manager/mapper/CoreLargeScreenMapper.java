/*
 * Spring repository for CoreLargeScreen with the same shape as the homepage mapper: a list by
 * OBJCODE, a count by OBJCODE and RWID, content by RWID, and an update taking the entity.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreLargeScreen;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/** 
* 类名称:CoreLargeScreenMapper
*/
@Repository
public interface CoreLargeScreenMapper extends BaseMapper<CoreLargeScreen>{

	public List<CoreLargeScreen> selectLargeScreenByObjcode(@Param("OBJCODE")String objcode);

	public Integer selectCountByObjcode(@Param("OBJCODE") String objcode,@Param("RWID") String rwid);
	

	/**
	 * A single String return means the call fails if more than one row matches.
	 */
	public String selectLargeScreenContentById(@Param("RWID") String rwid);
	
	public int updateLargeScreenContentBydId(CoreLargeScreen largeScreen);
	
}
