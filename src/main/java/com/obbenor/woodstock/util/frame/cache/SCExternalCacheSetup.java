/*
 * Sets up ehcache once from XML on the classpath. The required /resources/cache.xml is read, and
 * /resources/cacheoverride.xml is read if present. The two are merged, the diskStore path can be
 * redirected by configuration, and the result is given to SCEhcacheManager as a byte stream. init
 * is the entry point, and mergeCacheDocuments, overrideDiskStoragePath and getSubDirectoryName run
 * beneath it in that order. A static flag makes later init calls return early after the first
 * success.
 */
package com.obbenor.woodstock.util.frame.cache;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.cache.ehcache.SCEhcacheManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.rmi.YFCRemoteManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

class SCExternalCacheSetup {
	private static SCExternalCacheSetup _instance = new SCExternalCacheSetup();

	private static final String CACHE_FILE = "/resources/cache.xml";
	private static final String CACHE_OVERRIDE_FILE = "/resources/cacheoverride.xml";

	private static final String EHCACHE_DISK_STORE = "diskStore";
	private static final String EHCACHE_DISK_STORE_PATH = "path";

	/**
	 * Set to true only after SCEhcacheManager has initialized, so a failed init is attempted again
	 * in full on the next call.
	 */
	private static boolean _initiailzed = false;
	private static final YFCLogCategory _cat = YFCLogCategory.instance(SCExternalCacheSetup.class);
	// also allow a way to override the disk storage path using this property
	private static final String diskStoreOverride = Manager.getProperty("yfs", "sci.ehcache.disk.store.dir");
	/**
	 * Defaults to true: unless this is turned off, the overridden disk path gets a per-JVM
	 * subdirectory.
	 */
	private static final boolean useDiskStoreSubDirectory = Manager.getBooleanProperty("yfs",
			"sci.ehcache.use.subdir", true);

	static SCExternalCacheSetup getInstance() {
		return _instance;
	}

	private SCExternalCacheSetup() {
	}

	void init() {
		if (_initiailzed) {
			_cat.debug(" cache is initialized ");
			return;
		}

		_cat.info("Initializing ehcache...");
		InputStream overrideCache = null;
		InputStream cache = null;

		YFCDocument overrideCacheDoc = null;
		YFCDocument cacheDoc = null;

		ByteArrayInputStream bais = null;

		try {
			// The override file is optional and a missing one is just skipped. The base cache.xml
			// must exist, or init fails with a YFCException.
			overrideCache = SCExternalCacheSetup.class.getResourceAsStream(CACHE_OVERRIDE_FILE);

			if (overrideCache != null) {
				_cat.debug(" using cacheoverride.xml file ");
				overrideCacheDoc = YFCDocument.parse(overrideCache);
			}

			cache = SCExternalCacheSetup.class.getResourceAsStream(CACHE_FILE);
			if (cache == null) {
				throw new YFCException("cache.xml file not found");
			}

			cacheDoc = YFCDocument.parse(cache);

			bais = mergeCacheDocuments(overrideCacheDoc, cacheDoc);

			SCEhcacheManager.getInstance().initialize(bais);
			_initiailzed = true;
			_cat.debug(" Ehcache initialized ");
		}

		catch (Exception e) {
			throw new YFCException(e);
		}

		finally {
			try {
				if (overrideCache != null)
					overrideCache.close();
			} catch (Exception e) {
				_cat.warn(" error while closing overrideCache stream", e);
			}

			try {
				if (cache != null)
					cache.close();
			} catch (Exception e) {
				_cat.warn(" error while closing cache stream", e);
			}

			try {
				if (bais != null)
					bais.close();
			} catch (Exception e) {
				_cat.warn(" error while closing merged stream", e);
			}
		}
	}

	/**
	 * The override document is the base of the merge. Each base cache element is copied only if no
	 * override cache has the same name. For example, base caches A and B with override caches B
	 * and C give a result of B and C from the override plus A from the base. Children of the base
	 * other than cache, such as diskStore, are not copied.
	 */
	private ByteArrayInputStream mergeCacheDocuments(YFCDocument overrideCacheDoc, YFCDocument cacheDoc) {
		byte[] bt = null;


		if (overrideCacheDoc == null) {
			_cat.debug(" overrideCacheDoc is null. Using cacheDoc ");
			overrideDiskStoragePath(cacheDoc);

			bt = cacheDoc.toString().getBytes();
			return new ByteArrayInputStream(bt);
		}

		_cat.debug(" overrideCacheDoc is not null. Merging the documents ");
		YFCElement overrideCacheElem = overrideCacheDoc.getDocumentElement();
		YFCElement cacheElem = cacheDoc.getDocumentElement();

		// The merged document is built by reparsing the override text, so the imports below change
		// this copy and not overrideCacheDoc.
		YFCDocument mergedDoc = YFCDocument.getDocumentFor(overrideCacheDoc.toString());

		for (YFCElement cache : cacheElem.getChildren("cache")) {
			boolean exists = false;

			String cacheName = cache.getAttribute("name");
			for (YFCElement overrideCache : overrideCacheElem.getChildren("cache")) {
				String overrrideCacheName = overrideCache.getAttribute("name");

				if (cacheName.equals(overrrideCacheName)) {
					exists = true;
				}
			}

			if (exists == false) {
				mergedDoc.getDocumentElement().importNode(cache);
			}
		}

		overrideDiskStoragePath(mergedDoc);

		bt = mergedDoc.toString().getBytes();

		return new ByteArrayInputStream(bt);
	}

	/**
	 * The path is changed only when the property is set and the document has a diskStore element.
	 * For example, an override of /data/cache with subdirectory jvm1 gives /data/cache + separator
	 * + jvm1.
	 */
	private void overrideDiskStoragePath(YFCDocument cacheDoc) {
		if (YFCCommon.isStringVoid(diskStoreOverride)) {
			_cat.debug(" disk store override not set");
			return;
		}

		YFCElement elem = cacheDoc.getDocumentElement();
		YFCElement diskStoreElem = elem.getChildElement(EHCACHE_DISK_STORE);

		if (!YFCElement.isVoid(diskStoreElem)) {
			_cat.debug(" overriding disk store path ");
			String subDirectory = getSubDirectoryName();

			if (!YFCCommon.isStringVoid(subDirectory)) {
				_cat.debug(" disk store sub-directory is : " + subDirectory);
				diskStoreElem.setAttribute(EHCACHE_DISK_STORE_PATH, diskStoreOverride + File.separator + subDirectory);
			} else {
				diskStoreElem.setAttribute(EHCACHE_DISK_STORE_PATH, diskStoreOverride);
			}
		}
	}

	/**
	 * The subdirectory is null when the feature is disabled. Otherwise the jvmcacheid system
	 * property wins, and the remote manager's name is the fallback. If that name is also void, an
	 * error is logged and the disk path is set to the override alone.
	 */
	private String getSubDirectoryName() {
		if (!useDiskStoreSubDirectory) {
			_cat.debug(" use of sub directory is disabled ");
			return null;
		}

		String jvmcacheid = System.getProperty("jvmcacheid");
		if (!YFCCommon.isStringVoid(jvmcacheid)) {
			return jvmcacheid;
		}

		String serverId = YFCRemoteManager.getInstance().getName();

		if (YFCCommon.isStringVoid(serverId)) {
			_cat.error(" ServerId could not be resolved ");
		}

		return serverId;
	}
}
