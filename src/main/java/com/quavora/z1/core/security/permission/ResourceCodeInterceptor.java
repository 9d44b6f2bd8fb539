/*
 * Checks each handler method for @ResourceCode and asks the security service whether the session
 * user holds that resource. If not, it writes a 403 JSON error and stops the request.
 */
package com.quavora.z1.core.security.permission;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

import com.alibaba.fastjson.JSON;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;

/**
 * 处理器上的 @ResourceCode：当前用户须被授权该资源，否则拒绝（403，RetVo ERROR）
 */
@Component
public class ResourceCodeInterceptor implements HandlerInterceptor {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// Static resources and other handlers that are not methods pass through unchecked.
		if (!(handler instanceof HandlerMethod)) {
			return true;
		}
		ResourceCode code = ((HandlerMethod) handler).getMethodAnnotation(ResourceCode.class);
		// Handlers without the annotation pass. Otherwise a grant for resId is required, and an
		// anonymous user has none, so it is refused.
		if (code == null || Context.getInstance().securityService.getMenuAuthByMenuId(code.resId()) != null) {
			return true;
		}
		response.setStatus(HttpStatus.FORBIDDEN.value());
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(JSON.toJSONString(RetVo.getNewInstance(RetVo.retstate.ERROR, "无权限", null)));
		// Returning false ends the chain after the body is written, so the handler never runs.
		return false;
	}
}
