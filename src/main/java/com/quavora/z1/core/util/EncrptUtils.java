/*
 * Decodes Base64 text to a UTF-8 string; null stays null.
 */
package com.quavora.z1.core.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 加密工具
 */
public class EncrptUtils {

	public static String decryptByBase64(String text) {
		// Text that is not valid Base64 makes the decoder throw IllegalArgumentException.
		return text == null ? null : new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}
}
