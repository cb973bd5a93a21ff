package com.obbenor.woodstock.ui;

/**
 * What the web app keeps about a logged-in user in the session (attribute "SessionInfo").
 */
public class SessionInfo implements java.io.Serializable {

	private UserAutho autho;

	public SessionInfo(UserAutho autho) {
		this.autho = autho;
	}

	/** The authorisation of the logged-in user. */
	public UserAutho getAutho() {
		return autho;
	}

	/** The user id of the logged-in user. */
	public String getUserName() {
		return autho == null ? null : autho.getUserName();
	}
}
