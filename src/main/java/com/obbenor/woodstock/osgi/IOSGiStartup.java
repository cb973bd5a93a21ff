package com.obbenor.woodstock.osgi;

import java.util.Hashtable;

/**
 * Starts and stops the OSGi container of this JVM.
 */
public interface IOSGiStartup {

	/**
	 * Starts the framework with its auto-start bundles and waits for them.
	 *
	 * @param name instance name
	 * @param args start arguments
	 * @return "Ok" when the container started
	 */
	String startup(String name, Hashtable args) throws Exception;

	/**
	 * Stops the container; returns without waiting for it.
	 */
	void stop() throws Exception;
}
