package com.obbenor.woodstock.install.module_loader;

/**
 * The installation of a service package, and the mode the installer runs in.
 */
public class ServiceInstall {

	/** True while the installer applies a patch (changes are then logged as patch changes). */
	private static boolean patchMode = false;

	public static boolean isPatchMode() {
		return patchMode;
	}

	public static void setPatchMode(boolean mode) {
		patchMode = mode;
	}
}
