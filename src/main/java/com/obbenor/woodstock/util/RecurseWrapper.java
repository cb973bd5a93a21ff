package com.obbenor.woodstock.util;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * Finds the jar and zip files under a folder, for the JARS= lines of a dynamic class path file.
 * It needs no other class of the program, so it runs from the small loader jar.
 */
public class RecurseWrapper {

	/**
	 * The absolute paths of the .jar and .zip files in the folder and all its subfolders: in each
	 * folder its files by name, then its subfolders by name. A missing folder gives an empty list.
	 */
	public static Vector<String> recurse(String folder) {
		Vector<String> found = new Vector<String>();
		if (folder != null) {
			recurse(new File(folder).getAbsoluteFile(), found);
		}
		return found;
	}

	private static void recurse(File dir, Vector<String> found) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName().toLowerCase();
			if (files[i].isFile() && (name.endsWith(".jar") || name.endsWith(".zip"))) {
				found.add(files[i].getPath());
			}
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				recurse(files[i], found);
			}
		}
	}
}
