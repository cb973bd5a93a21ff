package com.obbenor.woodstock.userexit.services.userlogin;

import com.obbenor.woodstock.userexit.UserExitStoreManager;

/**
 * Manager class that manages the user exit registration for  pre, post success
 * and post fail user exit interfaces.
 *
 */
public class UserLoginUserExitStoreManager extends UserExitStoreManager<UserLoginUserExitStore> {

	/**
	 * Class name
	 */
	private final static String CLASS_NAME = "UserLoginUserExitStoreManager";

	/**
	 * Constant that represents the User exits data bean identifier
	 */
	private final static String USER_EXIT_BEAN = "UserLoginUserExitStore";

	/**
	 * Singleton that hold the User Login user exits store
	 */
	private final static UserLoginUserExitStoreManager manager = new UserLoginUserExitStoreManager();

	
	/**
	 * Ctor.
	 */
	private UserLoginUserExitStoreManager() {
		
		// Passes the store bean identifier to the superclass.
		super(USER_EXIT_BEAN);
		log.logDebug("UserLoginUserExitStoreManager Created User Login user exit store manager");

	}

	
	/**
	 * This method will return the single instance of the
	 * UserLoginUserExitStoreManager.
	 * 
	 * @return The UserLoginUserExitStoreManager
	 */
	public static UserLoginUserExitStoreManager getInstance() {
		// Created when the class loads, so every caller shares one manager and no lazy-init
		// synchronization is needed.
		return manager;
	}

	
	
	/**
	 * Register a store with the global user exits loaded under the given
	 * instance name.
	 * 
	 * @param instanceName
	 *            The name of the service instance doing the registration.
	 * @throws Exception
	 */
	public void registerService(String instanceName) throws Exception {

		log.logDebug("UserLoginUserExitStoreManager registering  service with name " + instanceName);
		// Each registration gets a store already loaded with the global user exits before it is
		// registered under instanceName.
		UserLoginUserExitStore store = getStoreWithGlobalUserExitsLoaded();
		super.register(instanceName, store);

	}

	
	/**
	 * Unregister the store registered under the given instance name.
	 * 
	 * @param instanceName
	 *            - The name of the service instance to unregister.
	 */
	public void unregisterService(String instanceName) {
		super.unregister(instanceName);

	}
}
