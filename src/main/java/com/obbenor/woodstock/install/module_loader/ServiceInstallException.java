/*
 * Checked exception that PreInstall and ServiceInstall throw when a step fails, so their callers
 * must catch or declare it.
 */
package com.obbenor.woodstock.install.module_loader;

/**
 * A step of the installer failed.
 */
public class ServiceInstallException extends Exception {

	public ServiceInstallException(String message) {
		super(message);
	}

	public ServiceInstallException(Throwable cause) {
		super(cause);
	}

	/**
	 * Used where a failed write is wrapped, so the IOException or other error stays as the cause.
	 */
	public ServiceInstallException(String message, Throwable cause) {
		super(message, cause);
	}
}
