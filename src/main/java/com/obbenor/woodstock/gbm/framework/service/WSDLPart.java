package com.obbenor.woodstock.gbm.framework.service;

/**
 * A part of a WSDL message: name, type and whether the service requires it.
 */
public class WSDLPart {

	private String mPartName;
	private String mPartType;
	private boolean mPartRequired;

	public String getPartName() {
		return mPartName;
	}

	public void setPartName(String value) {
		mPartName = value;
	}

	public String getPartType() {
		return mPartType;
	}

	public void setPartType(String value) {
		mPartType = value;
	}

	public boolean isPartRequired() {
		return mPartRequired;
	}

	public void setPartRequired(boolean value) {
		mPartRequired = value;
	}


}
