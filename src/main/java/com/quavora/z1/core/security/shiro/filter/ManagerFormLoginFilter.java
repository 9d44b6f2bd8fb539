/*
 * Guards the manager pages with Shiro's form login, adapted to per-organisation login pages.
 * isLoginRequest treats /manager and /manager/ followed by a segment starting with a digit as the
 * login page, and isAccessAllowed forces every login POST through the login flow even for a
 * signed-in subject. Unauthenticated requests for other pages are saved and redirected to the
 * login page chosen from the orgcode cookie. On success the current user is set up through
 * SecurityServiceImpl and the browser goes back to the saved request; on failure a JSON error is
 * written instead of the page.
 */
package com.quavora.z1.core.security.shiro.filter;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;
import org.apache.shiro.web.util.WebUtils;

import com.alibaba.fastjson.JSON;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.security.SecurityServiceImpl;

/**
 * 管理台登录过滤器：登录页为 /manager 与 /manager/{单位代码}，POST 到登录页即登录；
 * 登录失败时直接返回 RetVo ERROR，未登录访问其他页面时转到登录页
 */
public class ManagerFormLoginFilter extends FormAuthenticationFilter {
	/**
	 * Matches "/manager", "/manager/", "/manager/100" and "/manager/100a/", but not
	 * "/manager/index", because the optional segment must start with a digit.
	 */
	private static final String LOGIN_PATH = "/manager(/[0-9][^/]*)?/?";
	private final SecurityServiceImpl securityService;

	public ManagerFormLoginFilter(SecurityServiceImpl securityService) {
		this.securityService = securityService;
		setLoginUrl("/manager");
		// Used when no request was saved before login.
		setSuccessUrl("/manager/index");
	}

	/**
	 * 用户所在单位的登录地址（cookie orgcode）
	 */
	public String getLoginUrl(HttpServletRequest request) {
		Cookie cookie = org.springframework.web.util.WebUtils.getCookie(request, "orgcode");
		// The cookie value is appended unchanged: orgcode "100" gives "/manager/100"; no cookie
		// gives "/manager".
		return cookie == null ? getLoginUrl() : getLoginUrl() + "/" + cookie.getValue();
	}

	@Override
	protected boolean isLoginRequest(ServletRequest request, ServletResponse response) {
		return WebUtils.getPathWithinApplication(WebUtils.toHttp(request)).matches(LOGIN_PATH);
	}

	@Override
	protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
		// A login submission always counts as denied, so Shiro's form handling runs executeLogin
		// for it; anything else falls back to the normal check that the subject is authenticated.
		return !(isLoginRequest(request, response) && isLoginSubmission(request, response))
				&& super.isAccessAllowed(request, response, mappedValue);
	}

	@Override
	protected void redirectToLogin(ServletRequest request, ServletResponse response) throws IOException {
		// Overridden so the redirect goes to the organisation's own login page instead of the
		// fixed login URL.
		WebUtils.issueRedirect(request, response, getLoginUrl(WebUtils.toHttp(request)));
	}

	@Override
	protected boolean onLoginSuccess(AuthenticationToken token, Subject subject, ServletRequest request,
			ServletResponse response) throws Exception {
		HttpServletRequest req = WebUtils.toHttp(request);
		// The path that was posted to, without a trailing slash, e.g. "/manager/100/" becomes
		// "/manager/100"; it tells initCurrentUser which login page was used.
		String loginUrl = WebUtils.getPathWithinApplication(req).replaceAll("/$", "");
		// The principal is the user's RWID, as put there by ManagerRealm.
		securityService.initCurrentUser((String) subject.getPrincipal(), loginUrl, req);
		WebUtils.redirectToSavedRequest(request, response, getSuccessUrl());
		// false ends the filter chain, since the redirect has already been written.
		return false;
	}

	@Override
	protected boolean onLoginFailure(AuthenticationToken token, AuthenticationException e, ServletRequest request,
			ServletResponse response) {
		try {
			HttpServletResponse resp = WebUtils.toHttp(response);
			// The client receives a JSON RetVo with state ERROR instead of a redirect or page.
			resp.setContentType("application/json;charset=UTF-8");
			resp.getWriter().write(JSON.toJSONString(RetVo.getNewInstance(RetVo.retstate.ERROR, "用户名或密码错误", null)));
		} catch (IOException ex) {
			// A failed write is rethrown unchecked because this override cannot throw IOException.
			throw new IllegalStateException(ex);
		}
		// false ends the chain after the error body is written.
		return false;
	}
}
