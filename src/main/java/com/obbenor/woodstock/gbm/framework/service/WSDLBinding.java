package com.obbenor.woodstock.gbm.framework.service;

/**
 * A binding element of a WSDL document; its type names the port type it binds.
 */
public class WSDLBinding {

	private String mBindingName;
	private String mBindingType;

	public String getBindingName() {
		return mBindingName;
	}

	public void setBindingName(String value) {
		mBindingName = value;
	}

	public String getBindingType() {
		return mBindingType;
	}

	public void setBindingType(String value) {
		mBindingType = value;
	}


}
