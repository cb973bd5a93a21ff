package com.obbenor.woodstock.install.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the templates the munger writes out: files whose names end in ".in".
 */
public class MungeFilter implements FileFilter {

	public boolean accept(File f) {
		return f.isFile() && f.getName().endsWith(".in");
	}
}
