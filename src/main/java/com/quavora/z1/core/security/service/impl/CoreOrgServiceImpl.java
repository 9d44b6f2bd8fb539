/*
 * Organization service that turns a requested root and scope into arguments for the tree query,
 * and resolves an organization code to its id. The current user's organization comes from the
 * security service when the scope is limited.
 */
package com.quavora.z1.core.security.service.impl;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.BdOrg;
import com.quavora.z1.core.security.mapper.CoreOrgMapper;
import com.quavora.z1.core.security.service.CoreOrgService;

/**
 * 单位服务
 */
@Transactional(rollbackFor = Exception.class)
@Service
public class CoreOrgServiceImpl extends BaseServiceImpl<BdOrg> implements CoreOrgService {
	/** 单位树的虚拟根 */
	public static final String ROOT = "root";

	@Autowired
	CoreOrgMapper coreOrgMapper;

	@Override
	public List<BdOrg> findOrglist(String rootId, String resid, Boolean isAllOrg) {
		// A blank rootId, or root in any letter case, means start at the top level and is passed
		// to the mapper as null.
		String root = StringUtils.isBlank(rootId) || ROOT.equalsIgnoreCase(rootId) ? null : rootId;
		// Only an explicit FALSE limits the tree to the current user's organization; null or TRUE
		// lists all, and resid is not used. With FALSE and nobody logged in this throws
		// NullPointerException.
		String orgid = Boolean.FALSE.equals(isAllOrg) ? Context.getInstance().securityService.getCurrentUser().getCurrentOrgId() : null;
		return coreOrgMapper.selectOrgTree(root, orgid);
	}

	@Override
	public String getOrgId(String orgCode) {
		if (StringUtils.isBlank(orgCode)) {
			return null;
		}
		// The code is trimmed before lookup; if several rows match, the first id is returned.
		List<String> ids = coreOrgMapper.selectIdByCode(orgCode.trim());
		return ids.isEmpty() ? null : ids.get(0);
	}
}
