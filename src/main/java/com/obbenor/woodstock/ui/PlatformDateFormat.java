package com.obbenor.woodstock.ui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Date formats of the platform's default locale, handed out as SimpleDateFormat.
 */
public class PlatformDateFormat {

	public static final int SHORT = DateFormat.SHORT;
	public static final int MEDIUM = DateFormat.MEDIUM;
	public static final int LONG = DateFormat.LONG;

	/**
	 * A new date-and-time format of the given styles (a new object each call: SimpleDateFormat is
	 * not thread-safe).
	 */
	public static SimpleDateFormat getDateTimeInstance(int dateStyle, int timeStyle) {
		DateFormat f = DateFormat.getDateTimeInstance(dateStyle, timeStyle);
		if (f instanceof SimpleDateFormat)
			return (SimpleDateFormat) f;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
}
