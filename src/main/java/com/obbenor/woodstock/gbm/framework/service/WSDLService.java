/*
 * A string-only holder for one WSDL service entry, filled field by field. Each field is null until
 * its setter is called.
 */
package com.obbenor.woodstock.gbm.framework.service;

/**
 * A service element of a WSDL document: its name, port, binding and documentation.
 */
public class WSDLService {

	private String mServiceName;
	private String mPortName;
	/**
	 * Kept as text; it is not resolved to a WSDLBinding object here.
	 */
	private String mBindingName;
	private String mDocumentation;

	public String getServiceName() {
		return mServiceName;
	}

	public void setServiceName(String value) {
		mServiceName = value;
	}

	public String getPortName() {
		return mPortName;
	}

	public void setPortName(String value) {
		mPortName = value;
	}

	public String getBindingName() {
		return mBindingName;
	}

	public void setBindingName(String value) {
		mBindingName = value;
	}

	public String getDocumentation() {
		return mDocumentation;
	}

	public void setDocumentation(String value) {
		mDocumentation = value;
	}


}
