/*
 * Holds a user name with its password; the password field is transient, so it is not serialized
 * and is null after deserialization.
 */
package com.obbenor.security.acl;

import java.io.Serializable;

/**
 * A user name with the password given for it.
 */
public class UsernamePasswordCredential implements Serializable {
	static final long serialVersionUID = 1L;

	private String username;
	private transient String password;

	public UsernamePasswordCredential(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
