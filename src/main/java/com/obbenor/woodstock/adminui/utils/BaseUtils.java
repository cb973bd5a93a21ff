package com.obbenor.woodstock.adminui.utils;

import java.util.Collection;

/**
 * Small text helpers of the admin pages.
 */
public class BaseUtils {

	private BaseUtils() {
	}

	/** The items in order, separated by sep ("" for none). */
	public static String join(Collection<?> items, String sep) {
		StringBuilder s = new StringBuilder();
		for (Object o : items) {
			if (s.length() > 0)
				s.append(sep);
			s.append(o);
		}
		return s.toString();
	}
}
