/*
 * Handler that ignores value and operation. For every call it logs a warning and removes the key
 * from the named cache through CacheManager.
 */
package com.obbenor.woodstock.util.frame.cache;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.Serializable;

public class SCCacheHandler implements ICacheHandler
{
	private static final YFCLogCategory cat = YFCLogCategory.instance(SCCacheHandler.class);

	public void handleCache(String cacheName, Serializable key, Serializable value, String operation)
	{
		cat.warn(" Removing entry " + key + " from cache " + cacheName );
		CacheManager.remove(cacheName, key);
	}
}
