/*
 * Serialises objects to pretty-printed JSON with fastjson, formatting dates with the pattern given
 * at construction, and parses JSON text back into a requested class.
 */
package com.quavora.z1.core.util.serialize.imp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.quavora.z1.core.util.serialize.Serializer;

/**
 * 基于fastjson的序列化，属性名保持原样（如 MX_BIANH）
 */
public class FastJsonSerializeImp implements Serializer {
	/**
	 * Date pattern fixed at construction and used on every serialize call.
	 */
	private final String dateFormat;

	public FastJsonSerializeImp(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	@Override
	public Object serialize(Object obj) {
		// With circular-reference detection off, an object reached twice is written out in full
		// each time instead of as a $ref entry.
		return JSON.toJSONStringWithDateFormat(obj, dateFormat, SerializerFeature.PrettyFormat,
				SerializerFeature.DisableCircularReferenceDetect);
	}

	@Override
	public <T> T deserialize(String text, Class<T> clazz) {
		return JSON.parseObject(text, clazz);
	}
}
