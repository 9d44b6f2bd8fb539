/*
 * Authenticates manager logins against CORE_USER and grants no roles or permissions.
 * doGetAuthenticationInfo finds the active account by its name and hands Shiro the row's RWID as
 * principal, its MIMA as stored hash and the RWID bytes as salt; the SHA-256 matcher set in the
 * constructor then hashes the submitted password with that salt and compares hex strings. Because
 * the principal is the RWID, later code reading the subject's principal gets the user's id, not
 * the account name.
 */
package com.quavora.z1.core.security.shiro;

import java.util.List;
import java.util.Map;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.util.ByteSource;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 登录认证：CORE_USER 中启用的账号（ZHANGHM），密码为 SHA-256(RWID + 密码)
 */
public class ManagerRealm extends AuthorizingRealm {
	private final JdbcTemplate jdbcTemplate;

	public ManagerRealm(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
		// Stored MIMA values are read as hex text; the matcher's default of one hash iteration is
		// kept.
		HashedCredentialsMatcher matcher = new HashedCredentialsMatcher("SHA-256");
		matcher.setStoredCredentialsHexEncoded(true);
		setCredentialsMatcher(matcher);
		// doGetAuthorizationInfo always returns empty info, so there is nothing worth caching.
		setAuthorizationCachingEnabled(false);
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
		// The token is expected to be a UsernamePasswordToken from a form login.
		String account = ((UsernamePasswordToken) token).getUsername();
		// SYS_STATUS null or 1 counts as enabled; any other status makes the account unknown here.
		List<Map<String, Object>> users = jdbcTemplate.queryForList(
				"SELECT RWID, MIMA FROM CORE_USER WHERE ZHANGHM=? AND (SYS_STATUS IS NULL OR SYS_STATUS=1)", account);
		if (users.isEmpty()) {
			// The same message as for a wrong password, so the reply does not tell whether the
			// account exists.
			throw new UnknownAccountException("用户名或密码错误");
		}
		// If several rows share the account name, the first row returned is used.
		String id = (String) users.get(0).get("RWID");
		return new SimpleAuthenticationInfo(id, users.get(0).get("MIMA"), ByteSource.Util.bytes(id), getName());
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		return new SimpleAuthorizationInfo();
	}
}
