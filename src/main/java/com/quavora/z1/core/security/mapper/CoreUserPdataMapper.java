package com.quavora.z1.core.security.mapper;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.security.entity.CoreUserPdata;

/**
 * 用户个人数据（CORE_USER_PDATA）
 */
@Repository
public interface CoreUserPdataMapper extends BaseMapper<CoreUserPdata> {

	/** 内容等于 content 的记录数 */
	int countByContent(@Param("content") String content);
}
