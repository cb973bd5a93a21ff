// Stand-in for com.pelmevel.yfc.date.YTimestamp (not served by any registry): a point in time,
// written out in a date pattern and locale.
package com.pelmevel.yfc.date;

import com.pelmevel.yfc.util.YFCLocale;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YTimestamp {

	private long millis;

	private YTimestamp(long millis) {
		this.millis = millis;
	}

	public static YTimestamp newMutableTimestamp(long millis) {
		return new YTimestamp(millis);
	}

	/**
	 * The time in the SimpleDateFormat pattern, in the JVM's time zone.
	 */
	public String getString(String pattern, YFCLocale locale) {
		return new SimpleDateFormat(pattern, locale.getLocale()).format(new Date(millis));
	}
}
