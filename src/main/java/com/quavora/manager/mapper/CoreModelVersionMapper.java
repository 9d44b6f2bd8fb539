package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreModelVersion;
import com.quavora.z1.core.base.BaseMapper;

import org.springframework.stereotype.Repository;

/** 
* 类名称:CoreModelVersionMapper
*/
@Repository
public interface CoreModelVersionMapper extends BaseMapper<CoreModelVersion> {
 	
}
