package com.obbenor.woodstock.install.interfaces;

import java.util.Properties;

/**
 * The documentation step of the installer, loaded by name (install.XAPIWrapper).
 */
public interface IXAPIProcess {

	/**
	 * Generates the API documentation of the installed packages.
	 *
	 * @param sandboxProps the sandbox.cfg properties
	 */
	void generateJavadocs(Properties sandboxProps) throws Exception;
}
