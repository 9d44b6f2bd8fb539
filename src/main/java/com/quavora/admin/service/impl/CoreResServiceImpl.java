/*
 * Maintains the CORE_RES tree so that adding, moving and removing nodes keeps SYS_PARENTS, SYS_LEV
 * and SYS_ISLEAF consistent, and each writing method evicts all of RightResCache. When a menu-type
 * row is added or changed with a RELE_RES_ID other than its own id, doPageModelRights resolves the
 * page model behind it and reads the model's rights list. syncButtons then turns each right into a
 * button child of the menu, inserting, renaming or deleting rows as needed. Removal cascades to
 * button children, their CORE_RES_MX rows and their grants, but is refused when any other kind of
 * child exists. Public methods run transactionally and roll back on any Exception.
 */
package com.quavora.admin.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.quavora.admin.entity.CoreRes;
import com.quavora.admin.entity.CoreResMx;
import com.quavora.admin.mapper.CoreResMapper;
import com.quavora.admin.service.CoreResService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.SecurityServiceImpl;
import com.quavora.z1.core.util.UtilServiceImpl;

/**
 * 资源服务：系统/项目与菜单的增删改查、菜单按钮权限的生成
 */
@CacheConfig(cacheNames = "RightResCache")
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreResServiceImpl extends BaseServiceImpl<CoreRes> implements CoreResService {
	private static final Logger log = LoggerFactory.getLogger(CoreResServiceImpl.class);

	@Autowired
	private CoreResMapper coreResMapper;

	/**
	 * Inserts a resource after filling any blank fields: a UUID id, the path and level taken from
	 * the parent, leaf flag 1, the default unit, visibility and login flags 1, the next sort
	 * number, and the current user and time. The parent is then marked non-leaf. A menu-type row
	 * linked to another resource also gets its button children generated.
	 */
	@Override
	@CacheEvict(allEntries = true)
	public CoreRes addEntity(CoreRes res) throws Exception {
		if (StringUtils.isBlank(res.getRWID())) {
			res.setRWID(UtilServiceImpl.getUUID());
		}
		String rwid = res.getRWID();
		String pid = res.getSYS_PARENTID();
		// A root keeps a null parent, and its path is just its own id, at level 0.
		if (StringUtils.isBlank(pid)) {
			res.setSYS_PARENTID(null);
			res.setSYS_PARENTS(rwid);
			res.setSYS_LEV((short) 0);
		} else {
			CoreRes parent = coreResMapper.selectByPrimaryKey(pid);
			String parents = parentsOf(parent);
			// Example: parent path A_B and id C give the path A_B_C and level 2, which is the
			// number of ids above the node.
			res.setSYS_PARENTS(parents + "_" + rwid);
			res.setSYS_LEV((short) parents.split("_").length);
			markParent(parent);
		}
		if (res.getSYS_ISLEAF() == null) {
			res.setSYS_ISLEAF((short) 1);
		}
		if (StringUtils.isBlank(res.getORGID())) {
			res.setORGID(SecurityServiceImpl.DEFAULT_ORGID);
		}
		if (res.getVISIBILITY() == null) {
			res.setVISIBILITY((short) 1);
		}
		if (res.getISLOGIN() == null) {
			res.setISLOGIN((short) 1);
		}
		// The sort number follows the siblings: a maximum of 3.5 gives floor(3.5)+1 = 4, and no
		// siblings gives 1.
		if (res.getSYS_SORT() == null) {
			Double max = coreResMapper.selectMaxSort(res.getSYS_PARENTID());
			res.setSYS_SORT(max == null ? 1d : Math.floor(max) + 1);
		}
		if (res.getSYS_CREATOR() == null) {
			res.setSYS_CREATOR(Context.getInstance().securityService.getCurrentUser().getId());
		}
		if (res.getSYS_CREATETIME() == null) {
			res.setSYS_CREATETIME(new Date());
		}
		coreResMapper.insertSelective(res);
		// A RELE_RES_ID equal to the row's own id marks a system/project root, so only menus that
		// point elsewhere trigger button generation. This runs after the insert so the menu row
		// already exists.
		if (isMenu(res.getRES_TYPE()) && StringUtils.isNotBlank(res.getRELE_RES_ID()) && !rwid.equals(res.getRELE_RES_ID())) {
			doPageModelRights(params(null, res.getRELE_RES_ID(), rwid));
		}
		return res;
	}

	/**
	 * Updates a resource selectively. When SYS_PARENTID is supplied and differs from the stored
	 * value, the node and its whole subtree get new paths, and the leaf flags of the old and new
	 * parents are corrected.
	 */
	@Override
	@CacheEvict(allEntries = true)
	public int modify(CoreRes res) throws Exception {
		String rwid = res.getRWID();
		CoreRes old = StringUtils.isBlank(rwid) ? null : coreResMapper.selectByPrimaryKey(rwid);
		if (old == null) {
			throw new Exception("资源[" + rwid + "]不存在");
		}
		String pid = res.getSYS_PARENTID();
		// A null stored parent is compared as the empty string, so a blank pid for a root counts
		// as no move. A null pid leaves the parent unchanged.
		String oldPid = old.getSYS_PARENTID() == null ? "" : old.getSYS_PARENTID();
		if (pid != null && !oldPid.equals(pid)) {
			String newParents;
			CoreRes parent = null;
			if (StringUtils.isBlank(pid)) {
				newParents = rwid;
			} else {
				parent = coreResMapper.selectByPrimaryKey(pid);
				newParents = parentsOf(parent) + "_" + rwid;
			}
			res.setSYS_PARENTS(newParents);
			// The level counts the ids above the node: the path X_B gives level 1.
			res.setSYS_LEV((short) (newParents.split("_").length - 1));
			// 下级的路径：把到本节点为止的部分换成新路径
			for (CoreRes child : coreResMapper.selectDescendants(rwid)) {
				String sysParents = child.getSYS_PARENTS();
				// The part of the child's path up to and including this node's id is replaced. Old
				// path A_B_C with new path X_B becomes X_B + _C = X_B_C, at level 2. A path that
				// lacks the id is left alone.
				int position = sysParents.indexOf(rwid);
				if (position < 0) {
					continue;
				}
				String childParents = newParents + sysParents.substring(position + rwid.length());
				CoreRes upd = new CoreRes();
				upd.setRWID(child.getRWID());
				upd.setSYS_PARENTS(childParents);
				upd.setSYS_LEV((short) (childParents.split("_").length - 1));
				coreResMapper.updateByPrimaryKeySelective(upd);
			}
			if (parent != null) {
				markParent(parent);
			}
		}
		int ret = coreResMapper.updateByPrimaryKeySelective(res);
		// The old parent's leaf flag is recomputed only after the node's own row has been moved;
		// earlier, the old parent would still count the node as a child.
		if (pid != null && !oldPid.equals(pid)) {
			refreshLeaf(oldPid);
		}
		// Fields left out of the update fall back to the stored row, so re-saving a menu without
		// its type or link still resyncs its buttons.
		String type = res.getRES_TYPE() != null ? res.getRES_TYPE() : old.getRES_TYPE();
		String rele = res.getRELE_RES_ID() != null ? res.getRELE_RES_ID() : old.getRELE_RES_ID();
		if (isMenu(type) && StringUtils.isNotBlank(rele) && !rwid.equals(rele)) {
			doPageModelRights(params(null, rele, rwid));
		}
		return ret;
	}

	@Override
	@CacheEvict(allEntries = true)
	public int removeById(String id) throws Exception {
		CoreRes res = new CoreRes();
		res.setRWID(id);
		return removeById(res);
	}

	/**
	 * Returns 0 for a blank id or a missing row. When only a unit's use is cancelled, it returns
	 * the count of CORE_RES_MX rows removed; otherwise it returns the count of CORE_RES rows
	 * removed.
	 */
	@Override
	@CacheEvict(allEntries = true)
	public int removeById(CoreRes res) throws Exception {
		if (res == null || StringUtils.isBlank(res.getRWID())) {
			return 0;
		}
		CoreRes row = coreResMapper.selectByPrimaryKey(res.getRWID());
		if (row == null) {
			return 0;
		}
		String selOrg = res.getSELORGID();
		// Both units must be non-blank and must differ, so a blank SELORGID always takes the full
		// delete path.
		if (StringUtils.isNotBlank(selOrg) && StringUtils.isNotBlank(row.getORGID()) && !selOrg.equals(row.getORGID())) {
			// 其他单位的菜单：只取消在所选单位下的使用
			CoreResMx mx = new CoreResMx();
			mx.setRES_ID(row.getRWID());
			mx.setORGID(selOrg);
			return coreResMapper.deleteResMx(mx);
		}
		List<String> ids = new ArrayList<>();
		ids.add(row.getRWID());
		// Only direct children are checked. Children of either button type are deleted along with
		// the row, and any other child throws before anything is deleted.
		for (CoreRes child : coreResMapper.selectByPid(row.getRWID())) {
			if (isButton(child.getRES_TYPE())) {
				ids.add(child.getRWID());
			} else {
				throw new Exception("资源【" + row.getOBJNAME() + "】存在下级资源，请先删除下级资源");
			}
		}
		// Grants and usage rows are deleted first, then the resources. The parent's leaf flag is
		// recomputed last so it no longer counts the removed node.
		coreResMapper.deleteRightResByResIds(ids);
		coreResMapper.deleteResMxByResIds(ids);
		int count = coreResMapper.deleteByIds(ids);
		refreshLeaf(row.getSYS_PARENTID());
		return count;
	}

	@Override
	public List<CoreRes> findMenuData(Map<String, Object> params) {
		return coreResMapper.selectMenuData(params == null ? new HashMap<>() : params);
	}

	@Override
	public List<CoreRes> findMenuLinkModel(Map<String, Object> params) {
		return coreResMapper.selectMenuLinkModel(params == null ? new HashMap<>() : params);
	}

	@Override
	public List<CoreRes> findByIds(List<String> ids) {
		// Blank ids are dropped and duplicates removed; if nothing remains, the query is skipped
		// and an empty list is returned.
		List<String> list = ids == null ? new ArrayList<>()
				: ids.stream().filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
		return list.isEmpty() ? new ArrayList<>() : coreResMapper.selectByIds(list);
	}

	@Override
	public List<CoreRes> findSystem() {
		return coreResMapper.selectSystem();
	}

	/**
	 * The model is resolved in this order: MODELID as given, else the function's RELE_RES_ID, else
	 * the MODELID in the first row returned for the menu. The resolved model id is passed with the
	 * original function and menu ids to select the target menus, and the rights are read once for
	 * all of them.
	 */
	@Override
	@CacheEvict(allEntries = true)
	public void doPageModelRights(Map<String, Object> params) {
		if (params == null) {
			return;
		}
		String modelId = blankToNull(params.get("MODELID"));
		String functionId = blankToNull(params.get("FUNCTIONID"));
		String menuId = blankToNull(params.get("MENUID"));
		if (modelId == null && functionId != null) {
			CoreRes function = coreResMapper.selectByPrimaryKey(functionId);
			modelId = function == null ? null : blankToNull(function.getRELE_RES_ID());
		}
		if (modelId == null && menuId != null) {
			Map<String, Object> query = new HashMap<>();
			query.put("MENUID", menuId);
			List<Map<String, Object>> models = coreResMapper.selectMenuModelValue(query);
			modelId = models.isEmpty() ? null : blankToNull(models.get(0).get("MODELID"));
		}
		List<CoreRes> menus = coreResMapper.selectMenusForRights(params(modelId, functionId, menuId));
		if (menus.isEmpty()) {
			return;
		}
		// If no model could be resolved, the rights map is empty, so every target menu loses all
		// of its TYPE_BUTTON children.
		Map<String, String> rights = readRights(modelId);
		for (CoreRes menu : menus) {
			syncButtons(menu, rights);
		}
	}

	/**
	 * 页面模型中的权限：id → 名称（按顺序）
	 */
	private Map<String, String> readRights(String modelId) {
		Map<String, String> rights = new LinkedHashMap<>();
		if (modelId == null) {
			return rights;
		}
		try {
			String value = coreResMapper.selectModelValue(modelId);
			if (StringUtils.isBlank(value)) {
				return rights;
			}
			// Only the rights array of the first item whose xtype is Right is used; a missing item
			// or a non-array result leaves the map empty.
			Object eval = JSONPath.eval(JSON.parseObject(value), "$.items[xtype='Right'][0].rights");
			if (eval instanceof JSONArray) {
				for (Object o : (JSONArray) eval) {
					// Entries that are not objects or that lack an id are skipped. A repeated id
					// keeps its first position but takes the last name.
					if (!(o instanceof JSONObject)) {
						continue;
					}
					JSONObject right = (JSONObject) o;
					String id = right.getString("id");
					if (StringUtils.isBlank(id)) {
						continue;
					}
					// The display name falls back from name to text to title, and finally to the
					// id itself.
					String name = StringUtils.firstNonBlank(right.getString("name"), right.getString("text"),
							right.getString("title"), id);
					rights.put(id, name);
				}
			}
		} catch (RuntimeException e) {
			// A parse or evaluation failure is logged rather than thrown, returning whatever was
			// collected so far, so it does not abort the calling save.
			log.warn("读取页面模型[{}]的权限失败：{}", modelId, e.getMessage());
		}
		return rights;
	}

	/**
	 * 菜单下的按钮权限资源：RWID = 菜单id + "_" + 权限id，与模型中的权限一致
	 */
	private void syncButtons(CoreRes menu, Map<String, String> rights) {
		// Only TYPE_BUTTON children are matched; children of the other button type are neither
		// renamed nor deleted here.
		Map<String, CoreRes> existing = new HashMap<>();
		for (CoreRes child : coreResMapper.selectByPid(menu.getRWID())) {
			if (CoreRes.TYPE_BUTTON.equals(child.getRES_TYPE())) {
				existing.put(child.getRWID(), child);
			}
		}
		String menuParents = parentsOf(menu);
		double sort = 1;
		for (Map.Entry<String, String> right : rights.entrySet()) {
			// Example: menu M with path S_M and right add gives the button RWID M_add, the path
			// S_M_M_add and level 2. The fixed id lets a later sync find the same row again.
			String id = menu.getRWID() + "_" + right.getKey();
			// Removing each match from existing leaves only buttons whose right has disappeared,
			// and those are deleted below.
			CoreRes old = existing.remove(id);
			if (old != null) {
				if (!right.getValue().equals(old.getOBJNAME())) {
					CoreRes upd = new CoreRes();
					upd.setRWID(id);
					upd.setOBJNAME(right.getValue());
					coreResMapper.updateByPrimaryKeySelective(upd);
				}
			} else {
				CoreRes button = new CoreRes();
				button.setRWID(id);
				button.setOBJCODE(right.getKey());
				button.setOBJNAME(right.getValue());
				button.setRES_TYPE(CoreRes.TYPE_BUTTON);
				button.setORGID(menu.getORGID());
				button.setVISIBILITY((short) 1);
				button.setISLOGIN((short) 1);
				button.setSYS_PARENTID(menu.getRWID());
				button.setSYS_PARENTS(menuParents + "_" + id);
				button.setSYS_LEV((short) menuParents.split("_").length);
				button.setSYS_ISLEAF((short) 1);
				// The sort number is the right's position in the model. With rights a, b and c
				// where only b exists, a is inserted with 1 and c with 3, and existing buttons
				// keep their stored sort.
				button.setSYS_SORT(sort);
				button.setSYS_CREATOR(Context.getInstance().securityService.getCurrentUser().getId());
				button.setSYS_CREATETIME(new Date());
				coreResMapper.insertSelective(button);
			}
			sort++;
		}
		if (!existing.isEmpty()) {
			List<String> ids = new ArrayList<>(existing.keySet());
			// Stale buttons lose their grants before their rows are deleted.
			coreResMapper.deleteRightResByResIds(ids);
			coreResMapper.deleteByIds(ids);
		}
		// Any remaining right makes the menu a parent. With no rights, the leaf flag is recomputed
		// only if buttons were actually deleted.
		if (!rights.isEmpty()) {
			markParent(menu);
		} else if (!existing.isEmpty()) {
			refreshLeaf(menu.getRWID());
		}
	}

	private static boolean isMenu(String type) {
		return CoreRes.TYPE_MENU.equals(type) || CoreRes.TYPE_HOMEPAGE.equals(type);
	}

	private static boolean isButton(String type) {
		return CoreRes.TYPE_BUTTON.equals(type) || CoreRes.TYPE_BUTTON2.equals(type);
	}

	/**
	 * A blank stored path is treated as the node's own id, as it would be for a root.
	 */
	private static String parentsOf(CoreRes res) {
		return StringUtils.isBlank(res.getSYS_PARENTS()) ? res.getRWID() : res.getSYS_PARENTS();
	}

	/** 有了下级的节点不再是叶子 */
	private void markParent(CoreRes parent) {
		// Writes only when the flag is not already 0.
		if (parent.getSYS_ISLEAF() == null || parent.getSYS_ISLEAF() != 0) {
			CoreRes upd = new CoreRes();
			upd.setRWID(parent.getRWID());
			upd.setSYS_ISLEAF((short) 0);
			coreResMapper.updateByPrimaryKeySelective(upd);
		}
	}

	/** 按是否还有下级重设叶子标志 */
	private void refreshLeaf(String id) {
		// Blank or unknown ids are ignored, such as the empty string that modify passes for a
		// former root parent.
		if (StringUtils.isBlank(id) || coreResMapper.selectByPrimaryKey(id) == null) {
			return;
		}
		CoreRes upd = new CoreRes();
		upd.setRWID(id);
		upd.setSYS_ISLEAF((short) (coreResMapper.selectByPid(id).isEmpty() ? 1 : 0));
		coreResMapper.updateByPrimaryKeySelective(upd);
	}

	/**
	 * Builds the key map read by doPageModelRights and selectMenusForRights. Null values are
	 * stored as null.
	 */
	private static Map<String, Object> params(String modelId, String functionId, String menuId) {
		Map<String, Object> map = new HashMap<>();
		map.put("MODELID", modelId);
		map.put("FUNCTIONID", functionId);
		map.put("MENUID", menuId);
		return map;
	}

	/**
	 * Non-string values are checked through toString, so any blank text becomes null.
	 */
	private static String blankToNull(Object o) {
		return o == null || StringUtils.isBlank(o.toString()) ? null : o.toString();
	}

}
