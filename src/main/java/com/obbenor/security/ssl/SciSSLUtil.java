package com.obbenor.security.ssl;

import java.util.ArrayList;

/**
 * Helpers for SSL settings.
 */
public class SciSSLUtil {

	/**
	 * The cipher suites of both lists in order, each name once.
	 */
	public static String[] concatenateCiphers(String[] first, String[] second) {
		ArrayList list = new ArrayList();
		String[][] lists = { first, second };
		for (int i = 0; i < lists.length; i++) {
			for (int j = 0; lists[i] != null && j < lists[i].length; j++) {
				if (!list.contains(lists[i][j])) {
					list.add(lists[i][j]);
				}
			}
		}
		return (String[]) list.toArray(new String[list.size()]);
	}
}
