/*
 * Manages homepage designs through the mapper. addEntity fills in the id, creator and time,
 * inserts the row and reads it back. Cloning copies a source row and goes through addEntity, so
 * the copy gets fresh metadata. getCurrentUserHomepageId walks a menu's children in mapper order
 * and returns the first usable RWID from a URL. getHomepageModules filters the current user's
 * granted resources down to menus that have an action.
 */
package com.quavora.manager.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.util.UriComponentsBuilder;

import com.quavora.admin.entity.CoreRes;
import com.quavora.admin.entity.CoreRightRes;
import com.quavora.admin.service.CoreResService;
import com.quavora.manager.entity.CoreHomepageDesign;
import com.quavora.manager.mapper.CoreHomepageDesignMapper;
import com.quavora.manager.service.CoreHomepageDesignService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.UtilServiceImpl;

/**
 * 首页设计（CORE_HOMEPAGE_DESIGN）；用户的首页为首页菜单下其有权限的第一个子菜单地址中的 RWID
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreHomepageDesignServiceImpl extends BaseServiceImpl<CoreHomepageDesign> implements CoreHomepageDesignService {

	@Autowired
	private CoreHomepageDesignMapper coreHomepageDesignMapper;
	@Autowired
	private CoreResService coreResService;

	@Override
	public CoreHomepageDesign addEntity(CoreHomepageDesign entity) throws Exception {
		// Keeps an id the caller supplied. A blank id gets a new UUID, which is why the clone
		// clears RWID first.
		if (StringUtils.isBlank(entity.getRWID())) {
			entity.setRWID(UtilServiceImpl.getUUID());
		}
		// Needs a logged-in user, because getId is called directly on the result.
		entity.setSYS_CREATOR(Context.getInstance().securityService.getCurrentUser().getId());
		entity.setSYS_CREATETIME(new Date());
		coreHomepageDesignMapper.insertSelective(entity);
		// Returns the row as read from the database rather than the object that was passed in.
		return coreHomepageDesignMapper.selectByPrimaryKey(entity.getRWID());
	}

	@Override
	public CoreHomepageDesign findEntityById(String id) throws Exception {
		return coreHomepageDesignMapper.selectByPrimaryKey(id);
	}

	@Override
	public CoreHomepageDesign findEntityByObjcode(String objcode) throws Exception {
		List<CoreHomepageDesign> list = coreHomepageDesignMapper.selectHomepageByObjcode(objcode);
		// Several matches yield the first, and no match yields null.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public boolean existObjcode(String objcode, String id) throws Exception {
		// True when the mapper counts at least one matching row.
		return coreHomepageDesignMapper.selectCountByObjcode(objcode, id) > 0;
	}

	@Override
	public String findHomepageContentById(String id) throws Exception {
		return coreHomepageDesignMapper.selectHomepageContentById(id);
	}

	@Override
	public int modifyHomepageContentById(Map<String, Object> params) throws Exception {
		CoreHomepageDesign entity = new CoreHomepageDesign();
		entity.setRWID((String) params.get("RWID"));
		// A missing key becomes null, and non-string values are turned into their toString form.
		entity.setHP_CONTENT(Objects.toString(params.get("HP_CONTENT"), null));
		// Result is the number of rows the mapper updated, so 0 means no row had that RWID.
		return coreHomepageDesignMapper.updateHomepageContentBydId(entity);
	}

	/**
	 * menuId 为首页菜单（web 或控制台）；其子菜单按顺序取当前用户有权限的第一个，返回其地址中的参数 RWID
	 */
	@Override
	public String getCurrentUserHomepageId(String menuId) throws Exception {
		// Children are examined in the order the mapper returns them, and the first child that
		// qualifies decides the result.
		for (Map<String, Object> menu : coreHomepageDesignMapper.selectUrlByMenuId(menuId)) {
			// A child is skipped when it has no URL or when the security service returns no
			// authorization for it.
			if (menu.get("URL") != null && Context.getInstance().securityService.getMenuAuthByMenuId((String) menu.get("RWID")) != null) {
				// Reads RWID from the query string as written. For example,
				// "/hp/view?RWID=abc&t=1" yields "abc", and a URL without RWID yields null and the
				// loop moves on.
				String rwid = UriComponentsBuilder.fromUriString((String) menu.get("URL")).build().getQueryParams().getFirst("RWID");
				if (StringUtils.isNotBlank(rwid)) {
					return rwid;
				}
			}
		}
		// No child qualified, or the menu has no children.
		return null;
	}

	/**
	 * 可放到首页上的模块：当前用户有权限、有地址的菜单
	 */
	@Override
	public RetVo getHomepageModules() throws Exception {
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		// With no current user the list of ids is empty. Otherwise it holds the resource ids from
		// every right granted to the user.
		List<String> ids = user == null ? new ArrayList<>() : user.getRightRes().stream().map(CoreRightRes::getRES_ID).collect(Collectors.toList());
		// Only menus that have a non-blank action survive the filter.
		List<CoreRes> modules = coreResService.findByIds(ids).stream()
				.filter(r -> CoreRes.TYPE_MENU.equals(r.getRES_TYPE()) && StringUtils.isNotBlank(r.getRES_ACTION())).collect(Collectors.toList());
		return RetVo.getNewInstance(RetVo.retstate.OK, null, modules);
	}

	/**
	 * 复制 entity.RWID 的首页为新首页，给出的名称、编号替换原有的
	 */
	@Override
	public CoreHomepageDesign cloneHomepageDesignEntity(CoreHomepageDesign entity) throws Exception {
		CoreHomepageDesign source = coreHomepageDesignMapper.selectByPrimaryKey(entity.getRWID());
		CoreHomepageDesign copy = new CoreHomepageDesign();
		// Copies every matching property, including the content. addEntity then overwrites the
		// creator and the creation time.
		BeanUtils.copyProperties(source, copy);
		// Clearing the id makes addEntity assign a new UUID instead of inserting under the
		// source's key.
		copy.setRWID(null);
		// A blank name or code falls back to the source's value. For example, OBJNAME "" with a
		// source named "Main" keeps "Main".
		copy.setOBJNAME(StringUtils.defaultIfBlank(entity.getOBJNAME(), source.getOBJNAME()));
		copy.setOBJCODE(StringUtils.defaultIfBlank(entity.getOBJCODE(), source.getOBJCODE()));
		return addEntity(copy);
	}
}
