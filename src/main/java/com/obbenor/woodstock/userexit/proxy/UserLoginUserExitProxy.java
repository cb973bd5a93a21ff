/*
 * Forwards the three login exit calls (pre-authenticate, post-authenticate success and
 * post-authenticate failure) to actualInstance, the implementation held by the YCPUEDefaultImpl
 * base, cast to the matching interface. Each method runs the same sequence. It gets a Lockable
 * from handleLimitedInvocation, adds the exit name to YFCLogRegistry under "UE" and starts a timer
 * on the class-wide category. It dumps both maps when verbose logging is on, delegates, logs the
 * boolean result and returns it unchanged. The finally block releases the lock, removes the
 * registry entry and ends the timer whether the exit returns or throws, so exceptions from the
 * exit reach the caller only after that cleanup.
 */
package com.obbenor.woodstock.userexit.proxy;

import com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_postAuthenticateFail;
import com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_postAuthenticateSuccess;
import com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_preAuthenticate;
import com.pelmevel.ycp.core.lock.Lockable;
import com.pelmevel.ycp.core.ue.YCPUEDefaultImpl;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.log.YFCLogUtil;

import java.util.Map;

/**
 * 
 * Proxy that forwards the user login user exit calls to the registered
 * implementation, with locking, timing and verbose logging.
 * 
 *
 */
public class UserLoginUserExitProxy extends YCPUEDefaultImpl 
implements IUserLoginUserExit_postAuthenticateSuccess,IUserLoginUserExit_preAuthenticate,IUserLoginUserExit_postAuthenticateFail {
	/**
	 * Static Unique logger category
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(UserLoginUserExitProxy.class);

	public boolean postAuthenticateSuccess(Map inputArgs, Map outputArgs) throws Exception {
		// userExitName is the one key shared by the lock request, the registry entry and the
		// timer, so begin and end calls must use this same string.
		String userExitName="com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_postAuthenticateSuccess";
		// The "UE:" prefixed name only labels the verbose argument dump, not the lock, registry or
		// timer.
		String ueName = "UE:"
				+ "com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_postAuthenticateSuccess";
		// Declared outside the try with null so the finally block can reach it even when
		// handleLimitedInvocation throws before assigning it.
		Lockable oLock = null;
		try {
			oLock = handleLimitedInvocation(userExitName);

			YFCLogRegistry.add("UE", userExitName);
			cat.beginTimer(userExitName);
			if (YFCLogUtil.isVerboseEnabled()) {
				// Each ptypes entry names the declared type of the args entry at the same index,
				// so both arrays must stay the same length and order.
				String ptypes[] = { "java.util.Map", "java.util.Map" };
				Object args[] = { inputArgs, outputArgs };
				cat.verbose(getString(ueName, ptypes, args));
			}
			// The cast throws ClassCastException if actualInstance does not implement this
			// interface. The same map objects are passed on, so whatever the exit puts in
			// outputArgs is visible to the caller.
			boolean out = ((IUserLoginUserExit_postAuthenticateSuccess) actualInstance).postAuthenticateSuccess(inputArgs,outputArgs);

			if (YFCLogUtil.isVerboseEnabled()) {
				// String.valueOf turns the result into "true" or "false" before it is formatted
				// for the log.
				cat.verbose("Output from UserExit " + userExitName +  " is :" + getString(String.valueOf(out)));

			}
			return out;
		} finally {
			//*! Must call release lock
			releaseLock(oLock);

			// Undoes the registry add and timer start above using the same userExitName.
			YFCLogRegistry.remove("UE", userExitName);
			cat.endTimer(userExitName);
		}
	}


	/**
	 * Same sequence as postAuthenticateSuccess, delegating to the pre-authenticate interface.
	 */
	public boolean preAuthenticate(Map inputArgs, Map outputArgs) throws Exception {
		String userExitName="com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_preAuthenticate";
		String ueName = "UE:"
				+ "com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_preAuthenticate";
		Lockable oLock = null;
		try {
			oLock = handleLimitedInvocation(userExitName);

			YFCLogRegistry.add("UE", userExitName);
			cat.beginTimer(userExitName);
			if (YFCLogUtil.isVerboseEnabled()) {
				String ptypes[] = { "java.util.Map", "java.util.Map" };
				Object args[] = { inputArgs, outputArgs };
				cat.verbose(getString(ueName, ptypes, args));
			}
			boolean out = ((IUserLoginUserExit_preAuthenticate) actualInstance).preAuthenticate(inputArgs,outputArgs);

			if (YFCLogUtil.isVerboseEnabled()) {
				cat.verbose("Output from UserExit " + userExitName +  " is :" + getString(String.valueOf(out)));

			}
			return out;
		} finally {
			//*! Must call release lock
			releaseLock(oLock);

			YFCLogRegistry.remove("UE", userExitName);
			cat.endTimer(userExitName);
		}
	}

	/**
	 * Same sequence as postAuthenticateSuccess, delegating to the post-authenticate failure
	 * interface.
	 */
	public boolean postAuthenticateFail(Map inputArgs, Map outputArgs) throws Exception {
		String userExitName="com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_postAuthenticateFail";
		String ueName = "UE:"
				+ "com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_postAuthenticateFail";
		Lockable oLock = null;
		try {
			oLock = handleLimitedInvocation(userExitName);

			YFCLogRegistry.add("UE", userExitName);
			cat.beginTimer(userExitName);
			if (YFCLogUtil.isVerboseEnabled()) {
				String ptypes[] = { "java.util.Map", "java.util.Map" };
				Object args[] = { inputArgs, outputArgs };
				cat.verbose(getString(ueName, ptypes, args));
			}
			boolean out = ((IUserLoginUserExit_postAuthenticateFail) actualInstance).postAuthenticateFail(inputArgs,outputArgs);

			if (YFCLogUtil.isVerboseEnabled()) {
				cat.verbose("Output from UserExit " + userExitName +  " is :" + getString(String.valueOf(out)));

			}
			return out;
		} finally {
			//*! Must call release lock
			releaseLock(oLock);

			YFCLogRegistry.remove("UE", userExitName);
			cat.endTimer(userExitName);
		}
	}
	
}
