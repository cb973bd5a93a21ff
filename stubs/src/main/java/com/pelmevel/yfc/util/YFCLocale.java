// Stand-in for com.pelmevel.yfc.util.YFCLocale (not served by any registry): a locale of the
// framework; the system locale is the JVM's default locale.
package com.pelmevel.yfc.util;

import java.util.Locale;

public class YFCLocale {

	private final Locale locale;

	private YFCLocale(Locale locale) {
		this.locale = locale;
	}

	public static YFCLocale getSysYFCLocale() {
		return new YFCLocale(Locale.getDefault());
	}

	public Locale getLocale() {
		return locale;
	}
}
