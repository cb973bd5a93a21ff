package com.obbenor.woodstock.install.utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the package files of a group by their names: a prefix ("*" for any), an optional part
 * that must follow it, and the ending (".jar"), e.g. ("install_core", ".jar") or
 * ("*", "_final", ".jar").
 */
public class PackageFileFilter implements FilenameFilter {

	private final String prefix;
	private final String middle;
	private final String suffix;

	public PackageFileFilter(String suffix) {
		this("*", null, suffix);
	}

	public PackageFileFilter(String prefix, String suffix) {
		this(prefix, null, suffix);
	}

	public PackageFileFilter(String prefix, String middle, String suffix) {
		this.prefix = prefix;
		this.middle = middle;
		this.suffix = suffix;
	}

	public boolean accept(File dir, String name) {
		if (!name.endsWith(suffix)) {
			return false;
		}
		int start = 0;
		if (!"*".equals(prefix)) {
			if (!name.startsWith(prefix)) {
				return false;
			}
			start = prefix.length();
		}
		return middle == null || name.substring(0, name.length() - suffix.length()).indexOf(middle, start) != -1;
	}
}
