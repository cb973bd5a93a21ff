package com.obbenor.woodstock.userexit.services.userlogin;

import com.obbenor.woodstock.userexit.UserExitStore;

/**
 * 
 * Store class for the registered user logins in the system.
 *
 */
public class UserLoginUserExitStore extends UserExitStore<UserLoginUserExit> {

	/**
	 * Class name
	 */
	private final static String CLASS_NAME = "UserLoginUserExitStore";
}
