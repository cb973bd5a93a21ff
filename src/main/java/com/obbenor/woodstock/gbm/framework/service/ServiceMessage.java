package com.obbenor.woodstock.gbm.framework.service;

import java.util.HashMap;

/**
 * A message of a ServiceOperation with its fields.
 */
public class ServiceMessage {

	private String mMessageName;

	public String getMessageName() {
		return mMessageName;
	}

	public void setMessageName(String value) {
		mMessageName = value;
	}

	private HashMap mFields = new HashMap();

	public void setFields(String name, SchemaElement field) {
		mFields.put(name, field);
	}

	/** The fields (SchemaElement) by name. */
	public HashMap getFields() {
		return mFields;
	}
}
