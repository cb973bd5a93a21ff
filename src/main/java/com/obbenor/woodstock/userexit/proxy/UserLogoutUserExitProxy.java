/*
 * Forwards the logout exit's beforeSessionDestroyed call to actualInstance from the
 * YCPUEDefaultImpl base, cast to IUserLogoutUserExit_beforeSessionDestroyed. It uses the same
 * lock, registry, timer and verbose logging sequence as the login proxy. The boolean result is
 * returned unchanged, and the finally block releases the lock, removes the registry entry and
 * stops the timer whether the exit returns or throws.
 */
package com.obbenor.woodstock.userexit.proxy;

import com.obbenor.woodstock.userexit.services.userlogout.interfaces.IUserLogoutUserExit_beforeSessionDestroyed;
import com.pelmevel.ycp.core.lock.Lockable;
import com.pelmevel.ycp.core.ue.YCPUEDefaultImpl;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.log.YFCLogUtil;

import java.util.Map;

/**
 * 
 * Proxy that forwards the user logout user exit call to the registered
 * implementation, with locking, timing and verbose logging.
 * 
 *
 */
public class UserLogoutUserExitProxy extends YCPUEDefaultImpl implements IUserLogoutUserExit_beforeSessionDestroyed {
	/**
	 * Static Unique logger category
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(UserLogoutUserExitProxy.class);

	public boolean beforeSessionDestroyed(Map inputArgs, Map outputArgs) throws Exception {
		String userExitName="com.obbenor.woodstock.userexit.services.userlogout.interfaces.IUserLogoutUserExit_beforeSessionDestroyed";
		String ueName = "UE:"
				+ "com.obbenor.woodstock.userexit.services.userlogout.interfaces.IUserLogoutUserExit_beforeSessionDestroyed";
		// Null until handleLimitedInvocation returns, so the finally block can still reach it when
		// that call fails.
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
			// The cast throws ClassCastException if actualInstance lacks this interface.
			// outputArgs is the caller's own map, so entries the exit adds are seen by the caller.
			boolean out = ((IUserLogoutUserExit_beforeSessionDestroyed) actualInstance).beforeSessionDestroyed(inputArgs,outputArgs);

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
