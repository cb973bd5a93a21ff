/*
 * Runs the login exits registered for one service instance and turns each outcome into a
 * UserLoginUserExitReturnObject. The constructor fetches that instance's store from the
 * UserLoginUserExitStoreManager singleton. Each of the three public methods looks up the exit
 * registered for its interface name, wraps it in an invoker with the proxy class name, the
 * instance name and the data bean, and calls it. A missing exit counts as success with no message
 * or outputs, and a thrown exception counts as failure. Whenever an exit runs, its "logBuffer" is
 * logged and its "errorBuffer" becomes the message.
 */
package com.obbenor.woodstock.userexit.services.userlogin;

import com.obbenor.woodstock.userexit.UserExitHandler;
import com.obbenor.woodstock.userexit.services.userlogin.invokers.UserLoginPostAuthenticateFailUserExitInvoker;
import com.obbenor.woodstock.userexit.services.userlogin.invokers.UserLoginPostAuthenticateSuccessUserExitInvoker;
import com.obbenor.woodstock.userexit.services.userlogin.invokers.UserLoginPreAuthenticateUserExitInvoker;

import java.net.InetAddress;
import java.util.Arrays;

/**
 * 
 * Handler class that forwards the registered UserLogin interface calls to
 * actual exits
 *
 */
public class UserLoginUserExitHandler extends UserExitHandler<UserLoginUserExitStore, UserLoginUserExit> {

	/**
	 * Class name
	 */
	private final static String CLASS_NAME = "UserLoginUserExitHandler";
	private String userId = null;
	private InetAddress srcAddress = null;

	/**
	 * Class name of the User Login user exit proxy
	 */
	private final static String USER_EXITS_PROXY = "com.obbenor.woodstock.userexit.proxy.UserLoginUserExitProxy";

	/**
	 * Constants for the various UserLogin Interfaces
	 */
	private final static String INTERFACE_USERLOGIN_PRE = "com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_preAuthenticate";
	/**
	 * Interface names double as lookup keys into the store and match the names the proxy uses as
	 * its userExitName.
	 */
	private final static String INTERFACE_USERLOGIN_POSTSUCCESS = "com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_postAuthenticateSuccess";
	private final static String INTERFACE_USERLOGIN_POSTFAIL = "com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_postAuthenticateFail";

	/**
	 * Constructor for the class User Login User exits:
	 * 
	 * @param sourceName
	 *            - the service instance name whose user exit store is used
	 */
	public UserLoginUserExitHandler(String sourceName) {

		// The store lookup is inlined in the super call because a constructor must call super
		// first. sourceName is the same instance name that registerService takes when a store is
		// registered.
		super(UserLoginUserExitStoreManager.getInstance().getServiceUserExitStore(sourceName),
				sourceName);
		log
				.logDebug("UserLoginUserExitHandler UserLoginUserExitHandler created for " + sourceName
						+ " with store = " + this.getStore());
	}

	/*
	 * Setting User id parameter to corresponding attribute.
	 * 
	 * @param userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Runs the pre-authenticate exit, if one is registered, for the given bean.
	 */
	public UserLoginUserExitReturnObject UserLoginUserExit_preAuthenticate(UserLoginDataBean bean) {

		final String METHOD_NAME = ".UserLoginUserExit__preAuthenticate";
		log.logDebug(CLASS_NAME + METHOD_NAME + " entering");

		// Starts true so that an instance with no registered exit reports success.
		boolean successful = true;
		StringBuffer errorMsg = null;
		UserLoginPreAuthenticateUserExitInvoker invoker = null;
		UserLoginUserExit ue = getUserExitForInterface(INTERFACE_USERLOGIN_PRE);

		if (ue == null) {
			log.logDebug(CLASS_NAME + METHOD_NAME + " No registered user exit found in store for interface "
					+ INTERFACE_USERLOGIN_PRE);
		} else {

			// A new invoker is built per call, tying this exit, the proxy class name, the instance
			// name and the bean together.
			invoker = new UserLoginPreAuthenticateUserExitInvoker(ue, USER_EXITS_PROXY, this.getInstanceName(), bean);
			
			try {
				// The exit's boolean vote becomes the success flag directly.
				successful = invoker.call();
			} catch (Exception e) {
				// Any exception, including one thrown inside the exit and passed on by the proxy,
				// is logged with its stack trace and turned into a failed vote instead of
				// propagating.
				successful = false;
				log.logError(CLASS_NAME + METHOD_NAME + " unexpected Exception: " + e + " "
						+ Arrays.toString(e.getStackTrace()));

			} 

			// Out arguments are read even after an exception, since they live on the invoker. A
			// value under "logBuffer" or "errorBuffer" that is not a StringBuffer throws
			// ClassCastException here, which is not caught.
			StringBuffer userLogs = (StringBuffer) invoker.getOutArguments().get("logBuffer");
			errorMsg = (StringBuffer) invoker.getOutArguments().get("errorBuffer");
			if (userLogs != null) {
				log.logDebug(CLASS_NAME + METHOD_NAME + " " + userLogs.toString());
			}
		}
		// Example: with no exit registered, invoker stays null and the result is (true, null,
		// null). If the exit throws, the result is (false, its errorBuffer, its out arguments).
		return new UserLoginUserExitReturnObject(successful, errorMsg, (invoker == null) ? null : invoker
				.getOutArguments());
	}

	/**
	 * Same flow as the pre-authenticate method, for the post-authenticate success interface.
	 */
	public UserLoginUserExitReturnObject UserLoginUserExit_postAuthenticateSuccess(UserLoginDataBean bean) {

		final String METHOD_NAME = ".UserLoginUserExit__postAuthenticateSuccess";
		log.logDebug(CLASS_NAME + METHOD_NAME + " entering");

		boolean successful = true;
		StringBuffer errorMsg = null;
		UserLoginPostAuthenticateSuccessUserExitInvoker invoker = null;
		UserLoginUserExit ue = getUserExitForInterface(INTERFACE_USERLOGIN_POSTSUCCESS);
		
		if (ue == null) {
			log.logDebug(CLASS_NAME + METHOD_NAME + " No registered user exit found in store for interface "
					+ INTERFACE_USERLOGIN_POSTSUCCESS);
		} else {

			invoker = new UserLoginPostAuthenticateSuccessUserExitInvoker(ue, USER_EXITS_PROXY, this.getInstanceName(),
					bean);
			
			try {
				successful = invoker.call();
			} catch (Exception e) {
				successful = false;
				log.logError(CLASS_NAME + METHOD_NAME + " unexpected Exception: " + e + " "
						+ Arrays.toString(e.getStackTrace()));

			} 

			StringBuffer userLogs = (StringBuffer) invoker.getOutArguments().get("logBuffer");
			errorMsg = (StringBuffer) invoker.getOutArguments().get("errorBuffer");
			if (userLogs != null) {
				log.logDebug(CLASS_NAME + METHOD_NAME + " " + userLogs.toString());
			}
		}
		return new UserLoginUserExitReturnObject(successful, errorMsg, (invoker == null) ? null : invoker
				.getOutArguments());
	}

	/**
	 * Same flow as the pre-authenticate method, for the post-authenticate failure interface.
	 */
	public UserLoginUserExitReturnObject UserLoginUserExit_postAuthenticateFail(UserLoginDataBean bean) {

		final String METHOD_NAME = ".UserLoginUserExit__postAuthenticateFail";
		log.logDebug(CLASS_NAME + METHOD_NAME + " entering");

		boolean successful = true;
		StringBuffer errorMsg = null;
		UserLoginPostAuthenticateFailUserExitInvoker invoker = null;
		UserLoginUserExit ue = getUserExitForInterface(INTERFACE_USERLOGIN_POSTFAIL);

		if (ue == null) {
			log.logDebug(CLASS_NAME + METHOD_NAME + " No registered user exit found in store for interface "
					+ INTERFACE_USERLOGIN_POSTFAIL);
		} else {

			invoker = new UserLoginPostAuthenticateFailUserExitInvoker(ue, USER_EXITS_PROXY, this.getInstanceName(),
					bean);

			try {
				// On an exception the error is logged before the vote is set to false. The outcome
				// matches the other two methods.
				successful = invoker.call();
			} catch (Exception e) {
				log.logError(CLASS_NAME + METHOD_NAME + " unexpected Exception: " + e + " "
						+ Arrays.toString(e.getStackTrace()));
				successful = false;

			} 

			// Read after either outcome of the call, as in the other two methods.
			StringBuffer userLogs = (StringBuffer) invoker.getOutArguments().get("logBuffer");
			errorMsg = (StringBuffer) invoker.getOutArguments().get("errorBuffer");
			if (userLogs != null) {
				log.logDebug(CLASS_NAME + METHOD_NAME + " " + userLogs.toString());
			}
		}

		return new UserLoginUserExitReturnObject(successful, errorMsg, (invoker == null) ? null : invoker
				.getOutArguments());
	}

}
