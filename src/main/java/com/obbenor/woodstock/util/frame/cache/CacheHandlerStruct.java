/*
 * Serializable record of a single cache operation: cache name, group, key, value and operation
 * text. CacheUtilImpl builds these with the group EXTERNAL_CACHE. The fields are set only in the
 * constructor and have no setters.
 */
package com.obbenor.woodstock.util.frame.cache;

import java.io.Serializable;

public class CacheHandlerStruct implements Serializable {
	private String sCacheName;
	private String sGroupName;
	private Serializable oKey;
	private Serializable oValue;
	private String sOperation;

	public CacheHandlerStruct(String cacheName, String groupName, Serializable key, Serializable value,
			String operation) {
		sCacheName = cacheName;
		sGroupName = groupName;
		oKey = key;
		oValue = value;
		sOperation = operation;
	}

	public String getCacheName() {
		return sCacheName;
	}

	public String getGroupName() {
		return sGroupName;
	}

	public Serializable getKey() {
		return oKey;
	}

	public Serializable getValue() {
		return oValue;
	}
	
	public String getOperation() {
		return sOperation;
	}
}
