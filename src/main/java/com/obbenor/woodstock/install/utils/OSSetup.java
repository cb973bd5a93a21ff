package com.obbenor.woodstock.install.utils;

import java.io.File;

/**
 * The platform that the program runs on, as the installer and the servers name it.
 */
public class OSSetup {

	/**
	 * The name of the operating system: "windows", "linux", "mac", "aix", "solaris", "hpux",
	 * "OS400", "OS390" or "ZOS"; any other system gives its os.name in lower case.
	 */
	public static String DetermineOS() {
		String name = System.getProperty("os.name", "");
		String lower = name.toLowerCase();
		if (lower.startsWith("windows")) {
			return "windows";
		} else if (lower.startsWith("linux")) {
			return "linux";
		} else if (lower.startsWith("mac")) {
			return "mac";
		} else if (lower.startsWith("aix")) {
			return "aix";
		} else if (lower.startsWith("sunos") || lower.startsWith("solaris")) {
			return "solaris";
		} else if (lower.startsWith("hp-ux")) {
			return "hpux";
		} else if (lower.equals("os/400")) {
			return "OS400";
		} else if (lower.equals("os/390")) {
			return "OS390";
		} else if (lower.equals("z/os")) {
			return "ZOS";
		}
		return lower;
	}

	/**
	 * The password library of this platform, relative to the jni folder of the packages, e.g.
	 * "linux64/libpassword.so"; null when the platform has none.
	 *
	 * @param jdk64bit for a 64-bit JDK
	 */
	public static String DeterminePasswordLib(boolean jdk64bit) {
		String os = DetermineOS();
		if (os.equals("linux")) {
			return (jdk64bit ? "linux64" : "linux") + File.separator + "libpassword.so";
		} else if (os.equals("windows")) {
			return (jdk64bit ? "windows64" : "windows") + File.separator + "password.dll";
		}
		return null;
	}
}
