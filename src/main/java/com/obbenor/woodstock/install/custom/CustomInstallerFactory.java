package com.obbenor.woodstock.install.custom;

import java.util.Properties;

/**
 * Makes the installer of a kind of customisation.
 */
public class CustomInstallerFactory {

	/**
	 * @param type the kind
	 * @param sandboxCfgProps the sandbox.cfg properties of the instance
	 * @param nodeName the node whose own customisations are installed too, or null
	 */
	public static CustomInstaller getCustomEntityHandler(CustomType type, Properties sandboxCfgProps, String nodeName) {
		return new CustomInstaller(type, sandboxCfgProps, nodeName);
	}
}
