package com.obbenor.woodstock.ui.sso;

import java.io.Serializable;

/**
 * What is kept of a single sign-on session after its HTTP session: the SSO provider class that
 * signed it on and the kind of application session.
 */
public class SessionDataSSO implements Serializable {
	static final long serialVersionUID = 1L;

	private final String ssoClassName;
	private final String sessionType;
	private final String userId;

	public SessionDataSSO(String ssoClassName, String sessionType, String userId) {
		this.ssoClassName = ssoClassName;
		this.sessionType = sessionType;
		this.userId = userId;
	}

	public String getSSOClassName() {
		return ssoClassName;
	}

	public String getSessionType() {
		return sessionType;
	}

	public String getUserId() {
		return userId;
	}
}
