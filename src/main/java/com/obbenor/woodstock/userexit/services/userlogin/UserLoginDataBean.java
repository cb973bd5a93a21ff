/*
 * Mutable holder for the values the login exits receive: user ID, password, an SSO flag, an
 * untyped authentication object and an address string. Every field stays null or false until its
 * setter runs.
 */
package com.obbenor.woodstock.userexit.services.userlogin;

/**
 * UserLogin Object that encapsulates the data required by the UserLogin User
 * exits.
 *
 */

public class UserLoginDataBean {
	private final static String CLASS_NAME = "UserLoginDataBean";
	private String userID = null;
	private String password = null;
	private boolean isSSO = false;
	private Object authObj = null;
	private String address = null;

	// Getters

	public String getUserID() {
		return userID;
	}

	public String getPassword() {
		return password;
	}

	public boolean isSSO() {
		return isSSO;
	}

	public Object getAuthObj() {
		return authObj;
	}

	public String getAddress() {
		return address;
	}

	// Setters

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The only writer of the flag that isSSO returns.
	 */
	public void setSO(boolean isSSO) {
		this.isSSO = isSSO;
	}

	public void setAuthObj(Object authObj) {
		this.authObj = authObj;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
