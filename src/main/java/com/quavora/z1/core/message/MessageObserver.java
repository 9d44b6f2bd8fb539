package com.quavora.z1.core.message;

import java.util.Observer;

/**
 * 消息观察者，按主题注册到 MessageService
 */
@SuppressWarnings("deprecation")
public abstract class MessageObserver implements Observer {
}
