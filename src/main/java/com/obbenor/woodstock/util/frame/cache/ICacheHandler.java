/*
 * Callback that CacheUtilImpl.registerCache hands to YFCCacheManager. It receives the cache name,
 * key, value and operation text.
 */
package com.obbenor.woodstock.util.frame.cache;

import java.io.Serializable;

public interface ICacheHandler
{
	void handleCache(String cacheName, Serializable key, Serializable value, String operation);
}
