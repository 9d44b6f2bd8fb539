package com.quavora.manager.service;

import com.quavora.manager.entity.CoreFileRes;
import com.quavora.z1.core.base.BaseService;

/**
 * 文件资源模块 Service
 * 
 */
public interface CoreFileResService extends BaseService<CoreFileRes> {

}
