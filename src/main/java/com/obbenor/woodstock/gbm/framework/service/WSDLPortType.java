package com.obbenor.woodstock.gbm.framework.service;

import java.util.HashMap;

/**
 * A portType element of a WSDL document with its operations.
 */
public class WSDLPortType {

	private String mPortTypeName;

	public String getPortTypeName() {
		return mPortTypeName;
	}

	public void setPortTypeName(String value) {
		mPortTypeName = value;
	}

	private HashMap mOperationList = new HashMap();

	/**
	 * Files the operation under its name; a later one of the same name replaces it.
	 */
	public void addOperation(WSDLOperation operation) {
		mOperationList.put(operation.getOperationName(), operation);
	}

	/** Operations (WSDLOperation) by name. */
	public HashMap getOperationList() {
		return mOperationList;
	}
}
