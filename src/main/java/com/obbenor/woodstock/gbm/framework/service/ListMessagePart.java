package com.obbenor.woodstock.gbm.framework.service;

import java.util.LinkedHashMap;

/**
 * A service message part whose value is picked from a list: the service configuration and message it belongs to, the list type and the list entries.
 */
public class ListMessagePart {

	private String mServiceConfiguration;
	private String mServiceMessageName;
	private String mListType;

	public String getServiceConfiguration() {
		return mServiceConfiguration;
	}

	public void setServiceConfiguration(String value) {
		mServiceConfiguration = value;
	}

	public String getServiceMessageName() {
		return mServiceMessageName;
	}

	public void setServiceMessageName(String value) {
		mServiceMessageName = value;
	}

	public String getListType() {
		return mListType;
	}

	public void setListType(String value) {
		mListType = value;
	}

	private LinkedHashMap mListMembers = new LinkedHashMap();

	/**
	 * Adds one entry of the list: its name and value; a later entry of the same name replaces it.
	 */
	public void addListMember(String name, String value) {
		mListMembers.put(name, value);
	}

	/** The entries, name to value, in document order. */
	public LinkedHashMap getListMembers() {
		return mListMembers;
	}
}
