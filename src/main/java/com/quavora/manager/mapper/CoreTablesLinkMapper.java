/*
 * Spring repository for CoreTablesLink that adds one list read by table id.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreTablesLink;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;

import org.springframework.stereotype.Repository;

	/** 
	* 类名称:CoreTablesLinkMapper
	*/
@Repository
public interface CoreTablesLinkMapper extends BaseMapper<CoreTablesLink>{

	public List<CoreTablesLink> selectByTableId(String tableid);
}
