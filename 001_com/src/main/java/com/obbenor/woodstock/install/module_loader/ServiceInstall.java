package com.obbenor.woodstock.install.module_loader;

/**
 * The installation of a service package, and the mode the installer runs in.
 */
public class ServiceInstall {

	/**
	 * True when the installer (re)initialises the database, as it does unless told otherwise;
	 * steps that write rows into the database (system keys) run only then.
	 */
	public static boolean reinitDb = true;

	/** True while the installer applies a patch (changes are then logged as patch changes). */
	private static boolean patchMode = false;

	public static boolean isPatchMode() {
		return patchMode;
	}

	public static void setPatchMode(boolean mode) {
		patchMode = mode;
	}
}
