/*
 * Spring repository for CoreModelDesign that adds an update taking the full record, String-value
 * lookups by RWID or OBJCODE, a count keyed by RWID, and a multi-row read by ids.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreModelDesign;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

	/** 
	* 类名称:CoreModelDesignMapper
	*/
@Repository
public interface CoreModelDesignMapper extends BaseMapper<CoreModelDesign>{

	public int updateByPrimaryKeyWithBLOBs(CoreModelDesign record);
	
	public List<String> selectValueById(@Param("RWID") String rwid);
	public List<String> selectValueByCode(@Param("OBJCODE") String objcode);
	
	
	public int selectChildCountByPid(@Param("RWID")String rwid);
	
	/**
	 * All ids travel as one String bound under RWIDS, not as a collection.
	 */
	public List<CoreModelDesign> selectByIds(@Param("RWIDS")String rwids);
	
   
}
