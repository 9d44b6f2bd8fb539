package com.quavora.z1.core.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.shiro.crypto.hash.Sha256Hash;

/**
 * 加密工具
 */
public class EncrptUtils {

	/**
	 * 登录密码的散列：SHA-256(salt + 密码)，十六进制；salt 为用户的 RWID
	 */
	public static String encryptPassword(String password, String salt) {
		return new Sha256Hash(password, salt).toHex();
	}

	public static String decryptByBase64(String text) {
		return text == null ? null : new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}
}
