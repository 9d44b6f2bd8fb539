/*
 * Builds and reads the logged-in user kept in the Shiro session. initCurrentUser runs after login.
 * It loads the user row and picks the organization from the orgid request parameter, then the
 * orgid cookie, then the user's own ORGID. It fills a UserVo with that organization's departments,
 * roles and granted resources, and stores it in the session. getCurrentUser, getMenuAuthByMenuId
 * and getsysAuth then read that stored UserVo rather than the database, so they all depend on
 * initCurrentUser having run first.
 */
package com.quavora.z1.core.security;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.UnavailableSecurityManagerException;
import org.apache.shiro.session.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.WebUtils;

import com.google.common.collect.ImmutableMap;
import com.quavora.admin.entity.CoreRes;
import com.quavora.admin.entity.CoreRightRes;
import com.quavora.admin.service.CoreResService;
import com.quavora.z1.core.security.entity.UserCursor;
import com.quavora.z1.core.security.entity.UserVo;

/**
 * 安全服务：当前用户、会话与用户的资源权限
 */
@Service
public class SecurityServiceImpl {
	/**
	 * Session key for the UserVo; getCurrentUser casts whatever is stored under it to UserVo.
	 */
	public static final String CURRENT_USER = "currentUser";
	/**
	 * Used as the request parameter name, the cookie name and the session key for the chosen
	 * organization id.
	 */
	public static final String ORGID = "orgid";
	/** 默认单位 */
	public static final String DEFAULT_ORGID = "9C876276D8884BFF94DF343E2A4EED7D";

	@Autowired
	NamedParameterJdbcTemplate jdbc;
	@Autowired
	CoreResService coreResService;

	/**
	 * 当前请求的菜单资源id（参数 resid）
	 */
	public static String getResid() {
		// With no request bound to the current thread there are no request attributes, so this
		// returns null instead of failing.
		ServletRequestAttributes attrs = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		return attrs == null ? null : attrs.getRequest().getParameter("resid");
	}

	/**
	 * 当前登录用户，未登录时为null
	 */
	public UserVo getCurrentUser() {
		// Passes false so that asking who is logged in never creates a session.
		Session session = session(false);
		return session == null ? null : (UserVo) session.getAttribute(CURRENT_USER);
	}

	/**
	 * 当前会话，没有时新建（匿名用户也有）
	 */
	public Session getCurrentSession() {
		return session(true);
	}

	/**
	 * Returns null when Shiro has no SecurityManager available. With create false it is also null
	 * when no session exists yet.
	 */
	private static Session session(boolean create) {
		try {
			return SecurityUtils.getSubject().getSession(create);
		} catch (UnavailableSecurityManagerException e) {
			return null;
		}
	}

	public void setSessionAttribute(Object key, Object value) {
		// Unlike getCurrentSession, this does not catch UnavailableSecurityManagerException, and
		// getSession() creates a session if none exists.
		SecurityUtils.getSubject().getSession().setAttribute(key, value);
	}

	public void logOut() {
		SecurityUtils.getSubject().logout();
	}

	/**
	 * 用户有权限的系统
	 */
	public List<CoreRes> getsysAuth() throws Exception {
		// Collects the current user's granted resource ids once, then keeps only the systems whose
		// RWID is among them; with nobody logged in the list is empty.
		List<String> resIds = rightResIds();
		return coreResService.findSystem().stream().filter(r -> resIds.contains(r.getRWID())).collect(Collectors.toList());
	}

	public CoreRightRes getMenuAuthByMenuId(String menuId) {
		UserVo user = getCurrentUser();
		// A null user or menu id yields null, which ResourceCodeInterceptor takes as no
		// permission.
		if (user == null || menuId == null) {
			return null;
		}
		// If several grants share the id, the first in list order is returned.
		return user.getRightRes().stream().filter(r -> menuId.equals(r.getRES_ID())).findFirst().orElse(null);
	}

	public CoreRightRes getMenuAuthByMenuCode(String menuCode) {
		// A null code is bound as an empty string; if several resources share the OBJCODE, only
		// the first id is checked.
		List<String> ids = jdbc.queryForList("SELECT RWID FROM CORE_RES WHERE OBJCODE=:OBJCODE",
				ImmutableMap.of("OBJCODE", menuCode == null ? "" : menuCode), String.class);
		return ids.isEmpty() ? null : getMenuAuthByMenuId(ids.get(0));
	}

	/**
	 * 登录成功后建立当前用户：所在单位（请求参数或cookie orgid，缺省为用户所属单位）的部门、角色与资源权限
	 */
	public UserVo initCurrentUser(String userId, String loginUrl, HttpServletRequest request) {
		// queryForMap throws when no CORE_USER row, or more than one, matches userId.
		Map<String, Object> user = jdbc.queryForMap("SELECT * FROM CORE_USER WHERE RWID=:ID", ImmutableMap.of("ID", userId));
		String orgId = request.getParameter(ORGID);
		// The request parameter takes priority; the cookie is read only when the parameter is
		// absent.
		if (orgId == null && WebUtils.getCookie(request, ORGID) != null) {
			orgId = WebUtils.getCookie(request, ORGID).getValue();
		}
		List<Map<String, Object>> depts = jdbc.queryForList("SELECT U.ORGID, U.ROLEID, D.RWID DEPTID, D.OBJCODE DEPTCODE,"
				+ " D.OBJNAME DEPTNAME, R.OBJCODE ROLECODE, R.OBJNAME ROLENAME FROM CORE_USERDEPT U"
				+ " LEFT JOIN BD_DEPT D ON D.RWID=U.DEPTID LEFT JOIN CORE_ROLE R ON R.RWID=U.ROLEID"
				+ " WHERE U.USERID=:ID AND U.ORGID=:ORGID", ImmutableMap.of("ID", userId,
						"ORGID", orgId != null ? orgId : String.valueOf(user.get("ORGID"))));
		UserVo vo = new UserVo();
		vo.setId(userId);
		vo.setName((String) user.get("OBJNAME"));
		vo.setCurrentUserCode((String) user.get("OBJCODE"));
		vo.setLoginUrl(loginUrl);
		// column drops nulls and duplicates, so two assignments to the same role yield one role
		// id.
		vo.setRoleIds(column(depts, "ROLEID"));
		vo.setRoleCodes(column(depts, "ROLECODE"));
		vo.setDetptIds(column(depts, "DEPTID"));
		vo.setDetptCodes(column(depts, "DEPTCODE"));
		// The first assignment row sets the current organization, department and role. With no
		// rows the organization falls back to the user's ORGID, and department and role stay
		// unset.
		String currentOrg = depts.isEmpty() ? (String) user.get("ORGID") : (String) depts.get(0).get("ORGID");
		vo.setCurrentOrgId(currentOrg);
		if (!depts.isEmpty()) {
			Map<String, Object> first = depts.get(0);
			vo.setCurrentDeptId((String) first.get("DEPTID"));
			vo.setCurrentDeptCode((String) first.get("DEPTCODE"));
			vo.setCurrentDeptName((String) first.get("DEPTNAME"));
			vo.setCurrentRoleId((String) first.get("ROLEID"));
			vo.setCurrentRoleCode((String) first.get("ROLECODE"));
			vo.setCurrentRoleName((String) first.get("ROLENAME"));
		}
		// The organization's code and name stay unset when BD_ORG has no matching row.
		List<Map<String, Object>> org = jdbc.queryForList("SELECT OBJCODE, OBJNAME FROM BD_ORG WHERE RWID=:ORGID",
				ImmutableMap.of("ORGID", String.valueOf(currentOrg)));
		if (!org.isEmpty()) {
			vo.setCurrentOrgCode((String) org.get(0).get("OBJCODE"));
			vo.setCurrentOrgName((String) org.get(0).get("OBJNAME"));
		}
		// Skipped when there are no roles, because an IN list expanded from an empty collection is
		// not valid SQL. BeanPropertyRowMapper fills CoreRightRes by matching column names.
		vo.setRightRes(vo.getRoleIds().isEmpty() ? new ArrayList<>() : jdbc.query("SELECT DISTINCT R.RWID RES_ID, R.RWID RESRWID,"
				+ " R.OBJNAME, R.RES_ACTION, R.RELE_RES_ID, RR.AUTH_VALUE FROM CORE_RIGHT_RES RR JOIN CORE_RES R ON R.RWID=RR.RES_ID"
				+ " WHERE RR.ROLE_DEP_ID IN (:ROLEIDS)", ImmutableMap.of("ROLEIDS", vo.getRoleIds()),
				new BeanPropertyRowMapper<>(CoreRightRes.class)));
		UserCursor cursor = new UserCursor();
		cursor.setZHANGHM((String) user.get("ZHANGHM"));
		// The address is the one the servlet container reports for the client.
		cursor.setIP(request.getRemoteAddr());
		vo.setUserCursor(cursor);
		// Both the UserVo and the chosen organization id go into the session, so later requests
		// can read them without querying.
		Session session = SecurityUtils.getSubject().getSession();
		session.setAttribute(CURRENT_USER, vo);
		session.setAttribute(ORGID, currentOrg);
		return vo;
	}

	private List<String> rightResIds() {
		UserVo user = getCurrentUser();
		return user == null ? new ArrayList<>() : user.getRightRes().stream().map(CoreRightRes::getRES_ID).collect(Collectors.toList());
	}

	/**
	 * Each value is cast to String; distinct keeps first-seen order, so ids follow the query's row
	 * order.
	 */
	private static List<String> column(List<Map<String, Object>> rows, String name) {
		return rows.stream().map(r -> (String) r.get(name)).filter(v -> v != null).distinct().collect(Collectors.toList());
	}
}
