package com.obbenor.woodstock.install.utils;

import java.io.File;
import java.util.Properties;

/**
 * Removes, at the end of an install, the temporary folders the installer leaves in the install
 * folder: the folders (tmpSterlingInstall.N) UnpackInstall unpacks the install jar into.
 */
public class InstallDirCleaner {

	private static final String UNPACK_DIR_PREFIX = "tmpSterlingInstall.";

	private static InstallDirCleaner instance = null;

	private final Properties sandboxProps;

	private InstallDirCleaner(Properties sandboxProps) {
		this.sandboxProps = sandboxProps;
	}

	public static synchronized InstallDirCleaner getInstance(Properties sandboxProps) {
		if (instance == null || instance.sandboxProps != sandboxProps) {
			instance = new InstallDirCleaner(sandboxProps);
		}
		return instance;
	}

	/**
	 * Deletes the unpack folders of the install jar in the install folder.
	 */
	public void doDeletionsForBigJar(String installDir) {
		File[] found = new File(installDir).listFiles();
		if (found == null) {
			return;
		}
		for (int i = 0; i < found.length; i++) {
			if (found[i].isDirectory() && found[i].getName().startsWith(UNPACK_DIR_PREFIX)) {
				System.out.println("Removing " + found[i].getPath());
				delete(found[i]);
			}
		}
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				delete(children[i]);
			}
		}
		if (!f.delete()) {
			System.out.println("Cannot remove " + f.getPath());
		}
	}
}
