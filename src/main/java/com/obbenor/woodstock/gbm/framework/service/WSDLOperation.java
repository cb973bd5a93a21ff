package com.obbenor.woodstock.gbm.framework.service;

import java.util.HashMap;

/**
 * An operation of a WSDL port type: its message names and type (1 one-way, 2 request-response, 3 solicit-response, 4 notification, 0 not known).
 */
public class WSDLOperation {

	private String mOperationName;
	private int mOperationType;

	public String getOperationName() {
		return mOperationName;
	}

	public void setOperationName(String value) {
		mOperationName = value;
	}

	public int getOperationType() {
		return mOperationType;
	}

	public void setOperationType(int value) {
		mOperationType = value;
	}

	private HashMap mInputMessages = new HashMap();
	private HashMap mOutputMessages = new HashMap();

	public void addInputMessage(String messageName) {
		mInputMessages.put(messageName, messageName);
	}

	/** The input message names, as keys. */
	public HashMap getInputMessages() {
		return mInputMessages;
	}

	public void addOutputMessage(String messageName) {
		mOutputMessages.put(messageName, messageName);
	}

	/** The output message names, as keys. */
	public HashMap getOutputMessages() {
		return mOutputMessages;
	}
}
