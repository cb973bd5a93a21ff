package com.obbenor.woodstock.util.cache;

import com.obbenor.woodstock.ui.SystemCertLister;
import com.obbenor.woodstock.util.frame.cache.ICacheLoader;

/**
 * Loads the drop-down lists of the "ListsCache" cache: under SystemCertLister.SYSTEMCERTLISTER_KEY
 * the system certificates (name to object id); no other list is built here.
 */
public class ListsCacheLoader implements ICacheLoader {

	public Object load(Object key) throws Exception {
		if (SystemCertLister.SYSTEMCERTLISTER_KEY.equals(key))
			return SystemCertLister.getOptionListX();
		return null;
	}
}
