/*
 * Checked exception that CustomInstaller throws when a sandbox.cfg key is unset, a copy fails, or
 * a class path entry cannot be added.
 */
package com.obbenor.woodstock.install.custom.exception;

/**
 * A customisation could not be installed.
 */
public class InstallCustomizationException extends Exception {

	public InstallCustomizationException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public InstallCustomizationException(String message, Throwable cause) {
		super(message, cause);
	}
}
