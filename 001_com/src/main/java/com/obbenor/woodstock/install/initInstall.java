package com.obbenor.woodstock.install;

/**
 * The installer that the unpacked install jars start.
 */
public class initInstall {

	/** The system property that names an extra java.security file for the JVM. */
	private static final String JAVA_SECURITY_PROPS_PROP_NAME = "java.security.properties";

	public initInstall() {
	}

	/**
	 * The name of the system property that points the JVM at an additional security properties
	 * file.
	 */
	public static String getJavaSecurityPropsPropName() {
		return JAVA_SECURITY_PROPS_PROP_NAME;
	}
}
