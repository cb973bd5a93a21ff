package com.obbenor.woodstock.util.frame.log.base;

/**
 * Hands LogService its logging configuration.
 */
public class SCILogConfigFactory {

	private SCILogConfigFactory() {
	}

	public static ISCILogConfig newConfig() {
		return new SCILogBaseConfig();
	}
}
