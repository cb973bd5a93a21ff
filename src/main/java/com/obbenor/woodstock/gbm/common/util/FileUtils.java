package com.obbenor.woodstock.gbm.common.util;

import java.io.File;

/**
 * File name helpers of the process tools.
 */
public class FileUtils {

	/**
	 * The name of the file without its folder and without its extension ("a/b/flow.bpml" gives
	 * "flow"); null for a null or empty name.
	 */
	public static String getBaseName(String fileName) {
		if (fileName == null) {
			return null;
		}
		String name = new File(fileName).getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return name.length() == 0 ? null : name;
	}
}
