package com.obbenor.woodstock.gbm.framework.service;

import com.obbenor.woodstock.util.frame.Manager;

import java.io.File;

/**
 * Where the WSDL of the service definitions is read from: services.wsdl in the instance's
 * properties folder (the folder of servers.properties named by -DvendorFile).
 */
public class WSDLInfo {

	public static final String WSDL_FILE_NAME = "services.wsdl";

	/** Set by getInstance. */
	public static String kWSDLFileLocation = null;

	private static WSDLInfo sInstance;

	private WSDLInfo() {
		String dir = Manager.getPropertiesDir();
		kWSDLFileLocation = dir == null ? WSDL_FILE_NAME : new File(dir, WSDL_FILE_NAME).getPath();
	}

	public static synchronized WSDLInfo getInstance() {
		if (sInstance == null) {
			sInstance = new WSDLInfo();
		}
		return sInstance;
	}
}
