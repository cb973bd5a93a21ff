package com.obbenor.woodstock.install.interfaces;

/**
 * The licence manager as the installer asks it, loaded by name (install.utils.LMImpl).
 */
public interface ILM {

	/**
	 * Whether the licence present covers the component.
	 */
	boolean checkComponentLicense(String component);
}
