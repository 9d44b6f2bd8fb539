/*
 * MyBatis mapper for CoreWarn that only inherits the BaseMapper operations.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreWarn;
import com.quavora.z1.core.base.BaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface CoreWarnMapper extends BaseMapper<CoreWarn> {
}
