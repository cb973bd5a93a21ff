// Stand-in for com.pelmevel.yfc.log.YFCLogRegistry (not served by any registry): per thread, the
// named values (e.g. the user exit being run) that log lines of that thread belong to.
package com.pelmevel.yfc.log;

import java.util.HashMap;
import java.util.Map;

public class YFCLogRegistry {

	private static final ThreadLocal<Map<String, String>> VALUES = new ThreadLocal<Map<String, String>>() {
		protected Map<String, String> initialValue() {
			return new HashMap<String, String>();
		}
	};

	public static void add(String key, String value) {
		VALUES.get().put(key, value);
	}

	public static void remove(String key, String value) {
		Map<String, String> m = VALUES.get();
		if (value == null || value.equals(m.get(key)))
			m.remove(key);
	}

	public static String get(String key) {
		return VALUES.get().get(key);
	}
}
