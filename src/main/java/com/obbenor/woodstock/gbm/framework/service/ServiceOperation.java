/*
 * A holder that pairs an operation name and an int type with its input and output ServiceMessage.
 * Either message stays null until it is set, so callers must check it before reading its fields.
 */
package com.obbenor.woodstock.gbm.framework.service;

/**
 * An operation of a Service with its input and output message.
 */
public class ServiceOperation {

	private String mName;
	/**
	 * Stays 0 until setType is called; this class checks no range.
	 */
	private int mType;
	private ServiceMessage mInputMessage;
	private ServiceMessage mOutputMessage;

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public int getType() {
		return mType;
	}

	public void setType(int value) {
		mType = value;
	}

	public ServiceMessage getInputMessage() {
		return mInputMessage;
	}

	public void setInputMessage(ServiceMessage value) {
		mInputMessage = value;
	}

	public ServiceMessage getOutputMessage() {
		return mOutputMessage;
	}

	public void setOutputMessage(ServiceMessage value) {
		mOutputMessage = value;
	}


}
