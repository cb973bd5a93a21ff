// Stand-in for com.pelmevel.ycp.core.YCPContext (not served by any registry): a unit of work
// that collects cache operations and hands them to the cache manager when it commits.
package com.pelmevel.ycp.core;

import com.pelmevel.yfc.cache.YFCCacheManager;

import java.util.ArrayList;
import java.util.List;

public class YCPContext {

	private List cacheHandlerList = new ArrayList();

	public void addToCacheHandlerList(Object struct) {
		cacheHandlerList.add(struct);
	}

	/**
	 * Runs the collected cache operations.
	 */
	public void commit() {
		List l = cacheHandlerList;
		cacheHandlerList = new ArrayList();
		if (!l.isEmpty()) {
			YFCCacheManager.getInstance().handleCacheEverywhere(l);
		}
	}
}
