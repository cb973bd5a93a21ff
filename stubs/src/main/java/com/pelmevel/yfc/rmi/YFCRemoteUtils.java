// Stand-in for com.pelmevel.yfc.rmi.YFCRemoteUtils (not served by any registry): the remote
// helpers of that framework. A cache refresh broadcast from the ops tools reaches this JVM only:
// the named cache of this JVM is emptied, so that it loads anew.
package com.pelmevel.yfc.rmi;

import com.obbenor.woodstock.util.frame.cache.CacheManager;

public class YFCRemoteUtils {

	private static final YFCRemoteUtils INSTANCE = new YFCRemoteUtils();

	public static YFCRemoteUtils getInstance() {
		return INSTANCE;
	}

	/** Empties the named cache of this JVM. */
	public void broadcastCacheRefreshFromOps(String cacheName) {
		CacheManager.remove(cacheName, null);
	}
}
