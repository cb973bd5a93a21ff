package com.obbenor.woodstock.gbm.framework.service;

import java.util.ArrayList;

/**
 * A service as the editor offers it: name, type (its binding type) and operations.
 */
public class Service {

	private String mName;
	private String mType;

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public String getType() {
		return mType;
	}

	public void setType(String value) {
		mType = value;
	}

	private ArrayList mOperations = new ArrayList();

	public void addOperation(ServiceOperation operation) {
		mOperations.add(operation);
	}

	/** The operations (ServiceOperation) in the order added. */
	public ArrayList getOperations() {
		return mOperations;
	}
}
