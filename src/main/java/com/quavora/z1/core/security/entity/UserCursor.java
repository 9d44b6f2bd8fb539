/*
 * Serializable holder for the login account and client IP, which initCurrentUser attaches to the
 * session user.
 */
package com.quavora.z1.core.security.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 登录信息：账号与IP
 */
@Data
public class UserCursor implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ZHANGHM;
	private String IP;
}
