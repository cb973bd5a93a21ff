package com.obbenor.woodstock.install.utils;

import java.io.File;
import java.io.FilenameFilter;

// This class accepts an array of acceptable file extensions and returns true when
// a given Filename ends with one of the string pattern.  It returns true when
// the pattern is *.
public class FileTypeFilter implements FilenameFilter {

	/**
	 * Stays null for a null or empty array, and then accept always returns false.
	 */
	String [] acceptableFileTypes = null;

	public FileTypeFilter(String [] acceptableTypes) {
		if (acceptableTypes != null && acceptableTypes.length > 0) {
			acceptableFileTypes = acceptableTypes;
		}
	}

	@Override
	public boolean accept(File dir, String name) {
		boolean accepted = false;
		File file = null;

		if (dir.isDirectory()) {
			file = new File(dir, name);
			if (file.isFile()) {
				// Only regular files can pass. A "*" entry accepts any name, and the other entries
				// are matched as name suffixes.
				for (int i = 0; acceptableFileTypes != null && i < acceptableFileTypes.length; i++) {
					if(acceptableFileTypes[i].equals("*")){
						accepted = true;
					}else{
						accepted = name.endsWith(acceptableFileTypes[i]);
					}
					if (accepted) {
						break;
					}
				}
			}
		}

		return accepted;
	}
}
