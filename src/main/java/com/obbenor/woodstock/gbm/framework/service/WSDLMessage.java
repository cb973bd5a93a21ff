package com.obbenor.woodstock.gbm.framework.service;

import java.util.ArrayList;

/**
 * A message element of a WSDL document with its parts.
 */
public class WSDLMessage {

	private String mMessageName;

	public String getMessageName() {
		return mMessageName;
	}

	public void setMessageName(String value) {
		mMessageName = value;
	}

	private ArrayList mParts = new ArrayList();

	public void addPart(WSDLPart part) {
		mParts.add(part);
	}

	/** The parts (WSDLPart) in document order. */
	public ArrayList getParts() {
		return mParts;
	}
}
