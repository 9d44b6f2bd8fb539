/*
 * Manages large-screen designs through the mapper. addEntity fills in the id, creator and time,
 * inserts the row and returns it as reread. The remaining methods look rows up by id or code,
 * check whether a code is taken, and read or replace the stored screen content.
 */
package com.quavora.manager.service.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.quavora.manager.entity.CoreLargeScreen;
import com.quavora.manager.mapper.CoreLargeScreenMapper;
import com.quavora.manager.service.CoreLargeScreenService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.UtilServiceImpl;

/**
 * 大屏展示（CORE_LARGE_SCREEN）
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreLargeScreenServiceImpl extends BaseServiceImpl<CoreLargeScreen> implements CoreLargeScreenService {

	@Autowired
	private CoreLargeScreenMapper coreLargeScreenMapper;

	@Override
	public CoreLargeScreen addEntity(CoreLargeScreen entity) throws Exception {
		// Only a blank id is replaced with a UUID. A supplied id is inserted as given.
		if (StringUtils.isBlank(entity.getRWID())) {
			entity.setRWID(UtilServiceImpl.getUUID());
		}
		// Needs a current user, because getId is called on the result without a check.
		entity.setSYS_CREATOR(Context.getInstance().securityService.getCurrentUser().getId());
		entity.setSYS_CREATETIME(new Date());
		coreLargeScreenMapper.insertSelective(entity);
		// Rereads the row so the caller gets the stored state.
		return coreLargeScreenMapper.selectByPrimaryKey(entity.getRWID());
	}

	@Override
	public CoreLargeScreen findEntityById(String id) throws Exception {
		return coreLargeScreenMapper.selectByPrimaryKey(id);
	}

	@Override
	public CoreLargeScreen findEntityByObjcode(String objcode) throws Exception {
		List<CoreLargeScreen> list = coreLargeScreenMapper.selectLargeScreenByObjcode(objcode);
		// Returns the first match or null, even when several rows share the code.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public boolean existObjcode(String objcode, String id) throws Exception {
		return coreLargeScreenMapper.selectCountByObjcode(objcode, id) > 0;
	}

	@Override
	public String findLargeScreenContentById(String id) throws Exception {
		return coreLargeScreenMapper.selectLargeScreenContentById(id);
	}

	@Override
	public int modifyLargeScreenContentById(Map<String, Object> params) throws Exception {
		CoreLargeScreen entity = new CoreLargeScreen();
		entity.setRWID((String) params.get("RWID"));
		// A missing LS_CONTENT becomes null. Other values are converted with toString before the
		// update, and the method returns the updated row count.
		entity.setLS_CONTENT(Objects.toString(params.get("LS_CONTENT"), null));
		return coreLargeScreenMapper.updateLargeScreenContentBydId(entity);
	}
}
