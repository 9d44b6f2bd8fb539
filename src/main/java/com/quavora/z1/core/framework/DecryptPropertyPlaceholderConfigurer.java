/*
 * Encrypts a string with AES under the class's fixed key and returns the result Base64-encoded, as
 * text that fits in a properties file.
 */
package com.quavora.z1.core.framework;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 配置值加密（数据库密码等）
 */
public class DecryptPropertyPlaceholderConfigurer {
	private static final byte[] KEY = "quavora-manager!".getBytes(StandardCharsets.UTF_8);

	public static String encryptString(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		// The input is encoded as UTF-8, and a null input throws NullPointerException.
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}
}
