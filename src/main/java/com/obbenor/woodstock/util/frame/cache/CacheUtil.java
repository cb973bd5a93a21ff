/*
 * Abstract facade for registering external caches and passing them operations. The static
 * initializer loads CacheUtilImpl by name and keeps it as the single instance. Any failure while
 * loading it is thrown as YFCException during class initialization, so getInstance is never
 * reached with a missing instance.
 */
package com.obbenor.woodstock.util.frame.cache;

import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.util.YFCException;

import java.io.Serializable;

public abstract class CacheUtil {
	private static final CacheUtil _instance;
	
	static {
		try {
			Class<?> c = Class.forName("com.obbenor.woodstock.util.frame.cache.CacheUtilImpl");
			_instance = (CacheUtil)c.newInstance();
		} catch (Exception e) {
			throw new YFCException(e);
		} 
	}
	
	public static CacheUtil getInstance() {
		return _instance;
	}

	protected static final String EXTERNAL_CACHE = "ExternalCache";
	
	/**
	 * Extension point name that CacheUtilImpl invokes after the external cache setup has run.
	 */
	public static final String POST_EHCACHE_INIT = "POST_EHCACHE_INIT";

	public abstract void registerCache(String cacheName, ICacheHandler handler);

	public abstract void handleCache(String cacheName, Serializable key, Serializable value, String operation);

	public abstract void handleCache(YCPContext ctx, String cacheName, Serializable key, Serializable value, String operation);

	public abstract void initializeExternalCache();
}
