/*
 * Contract for turning objects into a serialised form and text back into an object of a given
 * class.
 */
package com.quavora.z1.core.util.serialize;

/**
 * 对象序列化
 */
public interface Serializer {
	Object serialize(Object obj);

	<T> T deserialize(String text, Class<T> clazz);
}
