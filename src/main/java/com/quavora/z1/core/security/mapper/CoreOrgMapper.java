package com.quavora.z1.core.security.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.security.entity.BdOrg;

/**
 * 单位（BD_ORG）
 */
@Repository
public interface CoreOrgMapper extends BaseMapper<BdOrg> {

	/** 按单位编码取单位RWID */
	List<String> selectIdByCode(@Param("orgCode") String orgCode);

	/** 单位树：rootId 为空时从顶层开始，否则为 rootId 及其下级；orgid 有值时只取该单位及其下级 */
	List<BdOrg> selectOrgTree(@Param("rootId") String rootId, @Param("orgid") String orgid);
}
