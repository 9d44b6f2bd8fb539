/*
 * Manages report base-date configurations. New rows always start unpublished. modify stamps the
 * modifier and time and updates only the fields that are set. The uniqueness checks share one
 * count query. publishConfig loads a row, marks it published with the current time and saves it
 * through modify.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.entity.CoreRptJzr;
import com.quavora.manager.mapper.CoreRptJzrMapper;
import com.quavora.manager.service.CoreRptJzrService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 报表基准日配置（CORE_RPT_JZR）
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreRptJzrServiceImpl extends BaseServiceImpl<CoreRptJzr> implements CoreRptJzrService {
	@Autowired
	private CoreRptJzrMapper coreRptJzrMapper;

	@Override
	public CoreRptJzr addEntity(CoreRptJzr entity) throws Exception {
		if (StringUtils.isBlank(entity.getRWID())) {
			entity.setRWID(UtilServiceImpl.getUUID());
		}
		// Overrides any incoming value, so creating a config never publishes it.
		entity.setFABZT(0);
		entity.setSYS_CREATOR(Context.getInstance().securityService.getCurrentUser().getId());
		entity.setSYS_CREATETIME(new Date());
		coreRptJzrMapper.insertSelective(entity);
		return coreRptJzrMapper.selectByPrimaryKey(entity.getRWID());
	}

	@Override
	public int modify(CoreRptJzr entity) throws Exception {
		entity.setSYS_MODIFYBY(Context.getInstance().securityService.getCurrentUser().getId());
		entity.setSYS_MODIFYTIME(new Date());
		// Selective update, so null fields keep their stored values.
		return coreRptJzrMapper.updateByPrimaryKeySelective(entity);
	}

	@Override
	public boolean existObjCode(String objCode, String id) throws Exception {
		return exist("OBJCODE", objCode, id);
	}

	@Override
	public boolean existJiZr(String jiZr, String id) throws Exception {
		return exist("JIZR", jiZr, id);
	}

	/**
	 * 除 id 那一行以外，有没有 column 为 value 的行
	 */
	private boolean exist(String column, String value, String id) {
		Map<String, Object> param = new HashMap<>(2);
		param.put(column, value);
		// The key is put even when id is null, for example when checking a config that is not
		// saved yet.
		param.put("RWID", id);
		Integer count = coreRptJzrMapper.selectCountByCond(param);
		// A null count is treated as no match.
		return count != null && count > 0;
	}

	@Override
	public CoreRptJzr findRptConfigByJiZr(String jizr) throws Exception {
		List<CoreRptJzr> list = coreRptJzrMapper.selectRptConfigByJiZr(jizr);
		// Returns the first matching config or null. Report extraction reads FABZT from this
		// result.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 发布：此后各机构可以提取、报送该基准日的报表
	 */
	@Override
	public CoreRptJzr publishConfig(String id) throws Exception {
		// The id must exist. A null result would fail at the next line.
		CoreRptJzr entity = coreRptJzrMapper.selectByPrimaryKey(id);
		// Publishing an already published config keeps FABZT at 1 and moves FABSJ to now.
		entity.setFABZT(1);
		entity.setFABSJ(new Date());
		modify(entity);
		return entity;
	}
}
