package com.obbenor.woodstock.util.frame.cache.ehcache;

import java.io.InputStream;

import net.sf.ehcache.CacheManager;

/**
 * The ehcache manager of this JVM, configured from the merged cache.xml (SCExternalCacheSetup).
 */
public class SCEhcacheManager {

	private static final SCEhcacheManager INSTANCE = new SCEhcacheManager();

	private CacheManager manager = null;

	public static SCEhcacheManager getInstance() {
		return INSTANCE;
	}

	private SCEhcacheManager() {
	}

	/**
	 * Builds the cache manager from an ehcache configuration; a second call replaces the first
	 * manager.
	 */
	public synchronized void initialize(InputStream config) {
		if (manager != null) {
			manager.shutdown();
		}
		manager = new CacheManager(config);
	}
}
