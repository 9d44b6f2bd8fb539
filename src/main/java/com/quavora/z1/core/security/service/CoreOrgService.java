package com.quavora.z1.core.security.service;

import java.util.List;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.security.entity.BdOrg;

/**
 * 单位服务
 */
public interface CoreOrgService extends BaseService<BdOrg> {

	/**
	 * 单位列表（上级在前，按 SYS_PARENTID 组树）：rootId 为 "root" 或空时从顶层开始，否则为该单位及其下级；
	 * isAllOrg 为 false 时只取当前用户单位及其下级。resid 为发起请求的菜单，单位列表不按它缩小
	 */
	List<BdOrg> findOrglist(String rootId, String resid, Boolean isAllOrg);

	/**
	 * 单位编码对应的 BD_ORG.RWID，没有时为 null
	 */
	String getOrgId(String orgCode);
}
