package com.obbenor.woodstock.security;

import com.obbenor.woodstock.util.frame.cache.ICacheLoader;

/**
 * Loads password policies into PwdPolicyCache (property set cache: PwdPolicyCache.loader).
 */
public class PwdPolicyCacheLoader implements ICacheLoader {

	public Object load(Object key) throws Exception {
		return key == null ? null : PwdPolicy.load(key.toString());
	}
}
