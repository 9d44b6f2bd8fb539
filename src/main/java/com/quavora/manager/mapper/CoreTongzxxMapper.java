/*
 * MyBatis mapper for CoreTongzxx that adds nothing beyond the inherited BaseMapper operations.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreTongzxx;
import com.quavora.z1.core.base.BaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface CoreTongzxxMapper extends BaseMapper<CoreTongzxx> {
}
