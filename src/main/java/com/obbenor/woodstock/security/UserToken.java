package com.obbenor.woodstock.security;

import com.obbenor.security.acl.UsernamePasswordCredential;

import java.io.Serializable;

/**
 * The identity that work inside the system (a process, an export) runs under.
 */
public class UserToken implements Serializable {
	static final long serialVersionUID = 1L;

	private String userId;

	private UserToken(String userId) {
		this.userId = userId;
	}

	/**
	 * The token of the credential's user. The system's own callers build it for the user a
	 * process or an export already runs for; a user's login is checked by SecurityManager.
	 */
	public static UserToken validateCredential(UsernamePasswordCredential credential) {
		return new UserToken(credential.getUsername());
	}

	public String getUserId() {
		return userId;
	}

	public String toString() {
		return userId;
	}
}
