/*
 * Implementation of CacheUtil. Each call is checked first against a switch read once from
 * configuration. Caches are registered both with CacheManager and with YFCCacheManager. Operations
 * on a cache are wrapped in CacheHandlerStruct and either given to YFCCacheManager at once or
 * queued on a YCPContext. Only names that registerCache has marked as external are accepted for
 * operations.
 */
package com.obbenor.woodstock.util.frame.cache;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.cache.YFCCacheManager;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCExtensionPointRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class CacheUtilImpl extends CacheUtil {
	/**
	 * This value is read once at class load. When it is true, every public method logs and returns
	 * without doing anything, including the null-handler check.
	 */
	private static final boolean disabled = Manager.getBooleanProperty("yfs", "sci.disable.external.cache", false);

	private static final YFCLogCategory cat = YFCLogCategory.instance(CacheUtilImpl.class);

	/**
	 * The name is marked as external in CacheManager, which is what lets handleCache accept it
	 * later. The handler is registered in YFCCacheManager under the group EXTERNAL_CACHE.
	 */
	public void registerCache(String cacheName, ICacheHandler obj) {
		if (isDisabled()) {
			cat.debug(" cache is disabled...ignoring registerCache call ");
			return;
		}

		if (obj == null) {
			throw new RuntimeException(" ICacheHandler implementation is null for cache " + cacheName);
		}

		CacheManager.registerExternalCache(cacheName);
		YFCCacheManager.getInstance().registerExternalCache(cacheName, EXTERNAL_CACHE, obj);
	}

	public void handleCache(String cacheName, Serializable key, Serializable value, String operation) {
		if (isDisabled()) {
			cat.debug(" cache is disabled...ignoring handleCache call ");
			return;
		}

		if (!CacheManager.isExternalCache(cacheName)) {
			throw new YFCException(" Cache " + cacheName + " cannot be used in handleCache method ");
		}

		// A single operation is sent as a one-element list to handleCacheEverywhere.
		CacheHandlerStruct struct = new CacheHandlerStruct(cacheName, EXTERNAL_CACHE, key, value, operation);
		List<CacheHandlerStruct> ls = new ArrayList<CacheHandlerStruct>();
		ls.add(struct);
		YFCCacheManager.getInstance().handleCacheEverywhere(ls);
	}

	/**
	 * This context variant does not dispatch anything itself. It only appends the struct to the
	 * context's cache handler list.
	 */
	public void handleCache(YCPContext ctx, String cacheName, Serializable key, Serializable value, String operation) {
		if (isDisabled()) {
			cat.debug(" cache is disabled...ignoring handleCache call ");
			return;
		}

		if (!CacheManager.isExternalCache(cacheName)) {
			throw new YFCException(" Cache " + cacheName + " cannot be used in handleCache method ");
		}

		CacheHandlerStruct struct = new CacheHandlerStruct(cacheName, EXTERNAL_CACHE, key, value, operation);
		cat.debug(" adding struct to context ");
		ctx.addToCacheHandlerList(struct);
	}

	/**
	 * The setup's init returns early once it has succeeded. The POST_EHCACHE_INIT extensions are
	 * still invoked on every call while the cache is enabled.
	 */
	public void initializeExternalCache() {
		if (isDisabled()) {
			cat.debug(" cache is disabled...ignoring initializeExternalCache call ");
			return;
		}

		SCExternalCacheSetup.getInstance().init();
		YFCExtensionPointRegistry.getInstance().invokeExtensions(null, POST_EHCACHE_INIT, "NONE");
	}

	private boolean isDisabled() {
		return disabled;
	}
}
