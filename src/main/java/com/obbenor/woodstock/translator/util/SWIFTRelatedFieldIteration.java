package com.obbenor.woodstock.translator.util;

import java.util.Properties;

/**
 * One deferred check between two SWIFT fields: a component of a field (e.g. the currency of 32A)
 * that a special function checks again when the related field (e.g. 33B) comes. The properties
 * hold the function name and the component data; the related field's data is added when it is
 * validated.
 */
public class SWIFTRelatedFieldIteration {

	private final Properties properties;
	private boolean validated;
	private boolean validationError;
	private String relatedFieldTagData;

	public SWIFTRelatedFieldIteration(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}

	public boolean isValidated() {
		return validated;
	}

	public void setValidated(boolean validated) {
		this.validated = validated;
	}

	public boolean hasValidationError() {
		return validationError;
	}

	public void setValidationError(boolean validationError) {
		this.validationError = validationError;
	}

	public String getRelatedFieldTagData() {
		return relatedFieldTagData;
	}

	public void setRelatedFieldTagData(String data) {
		this.relatedFieldTagData = data;
	}
}
