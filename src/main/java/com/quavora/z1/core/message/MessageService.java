/*
 * In-process publish-subscribe keyed by topic name, built on java.util.Observable. Registering
 * creates a topic on first use, and sending to a topic that has no registrations does nothing.
 */
package com.quavora.z1.core.message;

import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内消息：按主题注册观察者、发送消息
 */
@SuppressWarnings("deprecation")
public class MessageService {
	private final Map<String, Topic> topics = new ConcurrentHashMap<>();

	public void regedit(String topic, MessageObserver observer) {
		topics.computeIfAbsent(topic, k -> new Topic()).addObserver(observer);
	}

	public void sendMessage(String topic, Object message) {
		Topic t = topics.get(topic);
		if (t != null) {
			t.send(message);
		}
	}

	private static class Topic extends Observable {
		/**
		 * Synchronized so that setChanged and notifyObservers stay paired when several threads
		 * send; observers run on the sender's thread.
		 */
		synchronized void send(Object message) {
			setChanged();
			notifyObservers(message);
		}
	}
}
