/*
 * MyBatis mapper for CoreVersion that adds a version query driven by a parameter map and a query
 * returning a plain list of project strings.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreVersion;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public interface CoreVersionMapper extends BaseMapper<CoreVersion> {

    public List<CoreVersion> selectVersion(Map<String, Object> params);

    public List<String> selectProject();
}
