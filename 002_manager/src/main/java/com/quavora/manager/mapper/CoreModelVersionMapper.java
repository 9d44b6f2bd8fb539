package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreModelVersion;
import com.quavora.z1.core.base.BaseMapper;

/** 
* 类名称:CoreModelVersionMapper
*/
public interface CoreModelVersionMapper extends BaseMapper<CoreModelVersion> {
 	
}
