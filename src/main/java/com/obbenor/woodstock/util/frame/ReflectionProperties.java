package com.obbenor.woodstock.util.frame;

/**
 * Optional packages and the classes they plug in, from the property set "reflection":
 * <package>.enabled=true turns a package on, <name>=<class> names the class of a plug-in.
 */
public class ReflectionProperties {

	private static final String SET = "reflection";

	/**
	 * Whether the optional package is installed and turned on.
	 */
	public static boolean isPackageEnabled(String pkg) {
		return "true".equalsIgnoreCase(Manager.getProperty(SET, pkg + ".enabled", true));
	}

	/**
	 * The class named for the plug-in, null when none is.
	 */
	public static String getClassName(String name) {
		return Manager.getProperty(SET, name, true);
	}
}
