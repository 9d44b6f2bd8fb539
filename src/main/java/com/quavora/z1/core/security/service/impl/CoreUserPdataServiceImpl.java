/*
 * Looks up personal data rows for a user and counts rows by content through CoreUserPdataMapper.
 * Each method answers blank input with an empty result and does not query in that case.
 */
package com.quavora.z1.core.security.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.security.entity.CoreUserPdata;
import com.quavora.z1.core.security.mapper.CoreUserPdataMapper;
import com.quavora.z1.core.security.service.CoreUserPdataService;

/**
 * 用户个人数据服务
 */
@Transactional(rollbackFor = Exception.class)
@Service
public class CoreUserPdataServiceImpl extends BaseServiceImpl<CoreUserPdata> implements CoreUserPdataService {
	@Autowired
	CoreUserPdataMapper coreUserPdataMapper;

	@Override
	public List<CoreUserPdata> findListByUidAndUpdId(String updId, String userId) throws Exception {
		// Either key blank means no condition to search on, so an empty list is returned and the
		// mapper is not called; note the first parameter is the UPD_SHIYCJID value and the second
		// the user id.
		if (StringUtils.isBlank(updId) || StringUtils.isBlank(userId)) {
			return new ArrayList<>();
		}
		Map<String, Object> con = new HashMap<>(2);
		con.put("UPD_SHIYCJID", updId);
		con.put("USERID", userId);
		return coreUserPdataMapper.selectList(con);
	}

	@Override
	public int findCountByCommet(String content) throws Exception {
		// Blank content gives 0 without querying; otherwise the mapper's count is returned as is.
		return StringUtils.isBlank(content) ? 0 : coreUserPdataMapper.countByContent(content);
	}
}
