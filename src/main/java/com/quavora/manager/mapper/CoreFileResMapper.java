package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreFileRes;
import com.quavora.z1.core.base.BaseMapper;

import org.springframework.stereotype.Repository;

/** 
* 类名称:CoreFileResMapper
*/
@Repository
public interface CoreFileResMapper extends BaseMapper<CoreFileRes> {

}
