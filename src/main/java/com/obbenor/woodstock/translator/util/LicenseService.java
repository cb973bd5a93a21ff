package com.obbenor.woodstock.translator.util;

import com.obbenor.woodstock.translator.engine.TranslationException;

import java.lang.reflect.Method;

/**
 * The licence check of the translator's syntaxes: it asks the host program's licence manager
 * (com.obbenor.security.lc.LM, looked up by name like the host's logger) and refuses a component
 * that is not licensed. Without a licence manager nothing is licensed.
 */
public final class LicenseService {

	private static final String LICENSE_MANAGER_CLASS = "com.obbenor.security.lc.LM";

	private LicenseService() {
	}

	/**
	 * Throws a TranslationException unless the component of that type is licensed.
	 */
	public static void checkLicense(String type, String component) {
		boolean licensed;
		try {
			Method check = Class.forName(LICENSE_MANAGER_CLASS).getMethod("checkLicense", String.class, String.class);
			licensed = Boolean.TRUE.equals(check.invoke(null, type, component));
		} catch (Exception e) {
			LogService.logException("[LicenseService] no licence manager for " + component, e);
			licensed = false;
		} catch (LinkageError e) {
			licensed = false;
		}
		if (!licensed) {
			throw new TranslationException(type + " " + component + " is not licensed");
		}
	}
}
