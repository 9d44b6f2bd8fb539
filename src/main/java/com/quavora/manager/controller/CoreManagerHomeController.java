/*
 * Handles the manager login, home and logout pages. A path segment starting with a digit is
 * treated as an organisation code. Its id is looked up, then stored in the session, in request
 * attributes and in cookies before the login view is shown. Logout asks the security service for
 * the current user, logs out, and redirects to that user's login URL. If there is none, it
 * redirects to the login URL of the managerFilter bean.
 */
package com.quavora.manager.controller;

import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.SecurityServiceImpl;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.shiro.filter.ManagerFormLoginFilter;
import com.quavora.z1.core.util.CookieUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "manager")
public class CoreManagerHomeController extends BaseController {
	@Autowired
	private CoreOrgService bdOrgService;
	@Autowired
	private SecurityServiceImpl securityServiceImpl;
	/**
	 * Read from configuration; when blank, the login page gets no public key attribute.
	 */
	@Value("${security.sm2.publickey}")
	public String sm2_publickey;


	@RequestMapping(value = "/index", method = RequestMethod.GET)
	public String index(HttpServletRequest request) {
		return "manager/index";
	}
	
	@RequestMapping(value = "/home/index", method = RequestMethod.GET)
	public String indexTHHome(HttpServletRequest request) {
		return "manager/home/index";
	}
	@RequestMapping(value = "/home", method = RequestMethod.GET)
	public String home(HttpServletRequest request) {
		return "manager/home/console";
	}

	@RequestMapping(value = "", method = RequestMethod.GET)
	public String main(HttpServletRequest request) {
		return "manager/login/main_login";
	}

	/**
	 * The regex accepts only segments that begin with a digit, so /manager/123 comes here while
	 * /manager/index and /manager/home go to their fixed mappings.
	 */
	@RequestMapping(value = "/{orgCode:^[0-9].*$}", method = RequestMethod.GET)
	public String mainOrg(@PathVariable("orgCode") String orgCode,HttpServletRequest request,
						  HttpServletResponse response) {
		String orgId = bdOrgService.getOrgId(orgCode);
		// An unknown code shows the exception view, and no session or cookie is touched.
		if(StringUtils.isBlank(orgId)) {
			request.setAttribute("exceptionInfo", "错误的预算代码");
			return "base/exception";
		}
		if(StringUtils.isNotBlank(sm2_publickey)) {
			request.setAttribute("sm2_publickey", sm2_publickey);
		}
		request.setAttribute("orgid", orgId);
		// Stores the org id in the session before login, so the login step can read it from there.
		securityServiceImpl.setSessionAttribute(SecurityServiceImpl.ORGID, orgId);
		// Both the code and the resolved id are kept in cookies for later requests.
		CookieUtil.setCookie("orgcode", orgCode, request, response);
		CookieUtil.setCookie("orgid", orgId, request, response);
		return "manager/login/main_login";
	}
	@RequestMapping(value = "/logout", method = RequestMethod.GET)
	public String logOut(HttpServletRequest request) {
		UserVo user = null;
		// Any exception from the user lookup or the logout is swallowed so a redirect is always
		// returned; user stays null only when the lookup itself failed.
		try{
			user = Context.getInstance().securityService.getCurrentUser();
			securityServiceImpl.logOut();
		}catch(Exception e){
		}
		if(user != null && StringUtils.isNotBlank(user.getLoginUrl())){
			 return "redirect:" + user.getLoginUrl();
		}else{
			// Fallback when no user or login URL is known: the login URL is taken from the
			// managerFilter bean, which must be a ManagerFormLoginFilter.
			ManagerFormLoginFilter filter = (ManagerFormLoginFilter) Context.getInstance().getBean("managerFilter");
			String loginUrl = filter.getLoginUrl(request);
			return "redirect:" + loginUrl;
		}
	}

	@ResponseBody
	@RequestMapping("/logout2")
	public RetVo logout2(HttpServletRequest request) throws Exception {
		// JSON variant of logout: it does no redirect, and an exception from the logout reaches
		// the caller.
		securityServiceImpl.logOut();
		return RetVo.success("",null);
	}
}
