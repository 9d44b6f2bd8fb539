/*
 * Registry of at most one open SSE stream per user id, with a lookup of online users and sending
 * of named events. A stream leaves the map when it completes, times out, errors or fails a send.
 */
package com.quavora.z1.core.message.sse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * 服务器推送：登录用户连接后保存其 SseEmitter，按用户id推送消息
 */
public class SseEmitterUtil {
	private static final Map<String, SseEmitter> EMITTERS = new ConcurrentHashMap<>();

	/**
	 * 用户连接（同一用户新的连接取代旧的），连接结束、超时或出错时移除
	 */
	public static SseEmitter connect(String userId) {
		// A timeout of 0 means no timeout, so the stream stays open until the client or the server
		// ends it.
		SseEmitter emitter = new SseEmitter(0L);
		// The two-argument remove deletes only this emitter, so a late callback from an old stream
		// cannot evict a newer one for the same user.
		Runnable remove = () -> EMITTERS.remove(userId, emitter);
		emitter.onCompletion(remove);
		emitter.onTimeout(remove);
		emitter.onError(e -> remove.run());
		EMITTERS.put(userId, emitter);
		return emitter;
	}

	public static List<String> getOnlineUserIds() {
		return new ArrayList<>(EMITTERS.keySet());
	}

	/**
	 * 向用户推送事件 type（为空时是默认的 message 事件），数据为 message；用户未连接或发送失败时为false
	 */
	public static boolean sendMessageToUser(String userId, String type, String message) {
		SseEmitter emitter = EMITTERS.get(userId);
		if (emitter == null) {
			return false;
		}
		// Data is sent as plain text; with a blank type no event name is set, so the browser fires
		// its default message event.
		SseEmitter.SseEventBuilder event = SseEmitter.event().data(message, MediaType.TEXT_PLAIN);
		if (StringUtils.isNotBlank(type)) {
			event.name(type);
		}
		try {
			emitter.send(event);
			return true;
		} catch (Exception e) {
			// A failed send drops this emitter, so later calls report the user as not connected.
			EMITTERS.remove(userId, emitter);
			return false;
		}
	}
}
