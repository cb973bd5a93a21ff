package com.obbenor.woodstock.gbm.framework.service;

/**
 * A field of a service message as the WSDL of the service definitions gives it: the operation and message it belongs to, its name, schema type, default value and whether it is required.
 */
public class SchemaElement {

	private String mSchemaType;
	private String mOperationName;
	private String mMessageName;
	private String mElementName;
	private String mValue;
	private boolean mRequired;

	public String getSchemaType() {
		return mSchemaType;
	}

	public void setSchemaType(String value) {
		mSchemaType = value;
	}

	public String getOperationName() {
		return mOperationName;
	}

	public void setOperationName(String value) {
		mOperationName = value;
	}

	public String getMessageName() {
		return mMessageName;
	}

	public void setMessageName(String value) {
		mMessageName = value;
	}

	public String getElementName() {
		return mElementName;
	}

	public void setElementName(String value) {
		mElementName = value;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	public boolean isRequired() {
		return mRequired;
	}

	public void setRequired(boolean value) {
		mRequired = value;
	}


}
