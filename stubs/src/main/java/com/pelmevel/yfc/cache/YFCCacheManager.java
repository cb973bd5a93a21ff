// Stand-in for com.pelmevel.yfc.cache.YFCCacheManager (not served by any registry): the
// handlers of external caches by name; an operation is handed to the handler of its cache in
// this JVM.
package com.pelmevel.yfc.cache;

import com.obbenor.woodstock.util.frame.cache.CacheHandlerStruct;
import com.obbenor.woodstock.util.frame.cache.ICacheHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YFCCacheManager {

	private static final YFCCacheManager INSTANCE = new YFCCacheManager();

	private final Map handlers = new HashMap();

	public static YFCCacheManager getInstance() {
		return INSTANCE;
	}

	public synchronized void registerExternalCache(String cacheName, String group, ICacheHandler handler) {
		handlers.put(group + "/" + cacheName, handler);
	}

	public void handleCacheEverywhere(List structs) {
		for (int i = 0; i < structs.size(); i++) {
			CacheHandlerStruct s = (CacheHandlerStruct) structs.get(i);
			ICacheHandler h;
			synchronized (this) {
				h = (ICacheHandler) handlers.get(s.getGroupName() + "/" + s.getCacheName());
			}
			if (h != null) {
				h.handleCache(s.getCacheName(), s.getKey(), s.getValue(), s.getOperation());
			}
		}
	}

	/**
	 * Has the handler of each named cache of the group in this JVM drop what it holds (key
	 * null, operation "refresh"); a cache with no handler here holds nothing to drop.
	 */
	public void refreshEverywhere(java.util.Set cacheNames, String group) {
		for (Object n : cacheNames) {
			ICacheHandler h;
			synchronized (this) {
				h = (ICacheHandler) handlers.get(group + "/" + n);
			}
			if (h != null) {
				h.handleCache((String) n, null, null, "refresh");
			}
		}
	}
}
