package com.obbenor.woodstock.userexit.services.userlogin;

import com.obbenor.woodstock.userexit.UserExit;

import java.util.Properties;

/**
 * 
 * User Login User Exit extending generic user exit.
 * 
 *
 */
public class UserLoginUserExit extends UserExit {

	/**
	 * Class name
	 */
	private final static String CLASS_NAME = "UserLoginUserExit";

	public Properties props = null;

	/**
	 * Stores the user exit specific properties.
	 * 
	 * @param properties
	 *            The properties to be stored.
	 */
	protected void setSepcificParameters(Properties properties) {
		// Stores the reference, not a copy, so later changes to the passed Properties show through
		// props.
		props = properties;
		log.logDebug("UserLoginUserExit Finished generic validations, performing UserLogin User Exit specific validations");
	}

}
