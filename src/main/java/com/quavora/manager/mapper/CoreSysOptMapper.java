/*
 * Spring repository for CoreSysOpt that adds a count keyed by v and three single-String lookups,
 * which all take the same orgid and optid pair.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreSysOpt;
import com.quavora.z1.core.base.BaseMapper;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

	/** 
	* 类名称:CoreSysOptMapper
	*/
	@Repository
	public interface CoreSysOptMapper extends BaseMapper<CoreSysOpt> {
		int selectCountByV(@Param(value="v")String v);
	
	
		/**
		 * Returns one String; the two arguments are bound as orgid and optid, and the next two
		 * methods share this signature.
		 */
		public String selectByid(@Param(value="orgid")String orgid,@Param(value = "optid")String optid);
		
		public String  selectXtypecByRwid(@Param(value="orgid")String orgid,@Param(value = "optid")String optid);
			
		public String  selectrRealtypecByRwid(@Param(value="orgid")String orgid,@Param(value = "optid")String optid);
			

	}
