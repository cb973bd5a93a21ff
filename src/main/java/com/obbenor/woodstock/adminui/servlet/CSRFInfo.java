package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.security.csrf.SCUIcsrfHelper;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The anti-forgery token of the admin pages' links (see SCUIcsrfHelper).
 */
public class CSRFInfo {

	/** Puts the session's token into the link parameters and hands them back. */
	public static Map addTokenToMap(HttpServletRequest request, Map params) {
		String value = SCUIcsrfHelper.getToken(request);
		if (value != null)
			params.put(request.getSession(false).getAttribute(SCUIcsrfHelper.TOKEN_NAME_ATTR), value);
		return params;
	}
}
