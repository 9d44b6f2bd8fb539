/*
 * Opens a server-sent event stream for the logged-in user and registers it under that user's id,
 * replacing any earlier stream. It relies on Context's securityService, which is set only after
 * startup.
 */
package com.quavora.z1.core.message.sse;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

import com.quavora.z1.core.context.Context;

/**
 * 登录用户的浏览器由此连接服务器推送（EventSource）
 */
@RestController
public class SseController {

	@GetMapping(value = "/manager/sse/connect", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
	public SseEmitter connect() {
		return SseEmitterUtil.connect(Context.getInstance().securityService.getCurrentUser().getId());
	}
}
