package com.obbenor.security.control;

import com.obbenor.woodstock.util.frame.Manager;

/**
 * Security settings of the instance, read from the "security" property set.
 */
public class Controller {

	private static final String SECURITY = "security";

	private static final String FIPS_MODE = "FIPSMode";

	/**
	 * True when the security property FIPSMode is "true" (any case).
	 */
	public static boolean getFIPSMode() {
		String value = getSecurityKeyValue(FIPS_MODE);
		return value != null && value.trim().equalsIgnoreCase("true");
	}

	/**
	 * The value of a key of the security property set, or null when it is not set.
	 */
	public static String getSecurityKeyValue(String key) {
		return Manager.getProperty(SECURITY, key);
	}

	/**
	 * Drops what is held of system key objectID after it changed. System keys are read from
	 * their table (PrivateKeyInfo) at each use and nothing holds them, so nothing is dropped.
	 */
	public static void removeSystemCertCacheEntry(String objectID) {
	}
}
