/*
 * MyBatis mapper for CoreVersionPack that also reads the pack JSON and the pack log of one record
 * as strings, each by an id bound as RWID.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreVersionPack;
import com.quavora.z1.core.base.BaseMapper;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CoreVersionPackMapper extends BaseMapper<CoreVersionPack> {

    public String getVerPackJsonById(@Param("RWID") String id);

    public String getPackLogById(@Param("RWID") String id);
}
