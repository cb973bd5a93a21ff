package com.obbenor.woodstock.util.frame.cache;

/**
 * Fills a cache: the cache asks its loader for the object of a key that it does not hold.
 */
public interface ICacheLoader {

	/**
	 * The object to cache under key, or null when there is none.
	 */
	Object load(Object key) throws Exception;
}
