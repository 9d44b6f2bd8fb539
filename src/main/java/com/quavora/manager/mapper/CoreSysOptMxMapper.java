package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreSysOptMx;
import com.quavora.z1.core.base.BaseMapper;

import org.springframework.stereotype.Repository;

	/** 
	* 类名称:CoreSysOptMxMapper
	*/
@Repository
public interface CoreSysOptMxMapper extends BaseMapper<CoreSysOptMx>{


}
