/*
 * Spring repository for CoreTablesIndex that adds one list read keyed by a table id.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreTablesIndex;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

	/** 
	* 类名称:CoreTablesIndexMapper
	*/
@Repository
public interface CoreTablesIndexMapper extends BaseMapper<CoreTablesIndex>{

	/**
	 * The table id is bound under the name RWID, not under a table-id name.
	 */
	public List<CoreTablesIndex> selectByTableId(@Param("RWID") String tableid);
	

}
