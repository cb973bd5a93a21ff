package com.obbenor.refactor.ui;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose name ends with "." and the given extension (case-insensitive).
 */
public class FileFilter implements FilenameFilter {

	private String ext;

	public FileFilter(String ext) {
		this.ext = "." + ext.toLowerCase();
	}

	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(ext);
	}
}
