package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreBiaodywrz;
import com.quavora.z1.core.base.BaseMapper;

import org.springframework.stereotype.Repository;

/** 
* 类名称:CoreBiaodywrzMapper
*/
@Repository
public interface CoreBiaodywrzMapper extends BaseMapper<CoreBiaodywrz>{

   
}
