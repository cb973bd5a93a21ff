package com.obbenor.woodstock.userexit.services.userlogout;

/**
 * What the logout user exits are told about the session that ends: the user who was logged in
 * (null when the session never held one).
 */
public class UserLogoutDataBean {

	private String userID = null;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
