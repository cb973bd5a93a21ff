package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.ui.jspbean.LangBean;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Picks the language bundle of a user.
 */
public class LangUtils {

	/** Code of the client application language, whose folder need not exist. */
	public static final String CLIENT_APPLICATION_LANGUAGE = "client";

	/** The language used when no other fits. */
	public static final String DEFAULT_LANGUAGE = "en";

	/**
	 * A LangBean for the user: the bundle of the request's preferred locale when one is loaded,
	 * else the default language's. The user id names the owner in the log only.
	 */
	public static LangBean getLangBean(String userId, HttpServletRequest request) {
		String code = null;
		if (request != null) {
			Locale l = request.getLocale();
			if (l != null && LangBundle.getBundle(l.getLanguage()) != null) {
				code = l.getLanguage();
			}
		}
		if (code == null) {
			code = DEFAULT_LANGUAGE;
		}
		if (BaseUIGlobals.out.debug)
			BaseUIGlobals.out.logDebug("[LangUtils] language " + code + " for " + userId);
		return new LangBean(code);
	}
}
