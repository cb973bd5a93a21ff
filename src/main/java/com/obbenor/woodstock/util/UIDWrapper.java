package com.obbenor.woodstock.util;

/**
 * A new identifier unique across the nodes of the system (host, node, time and sequence), made
 * when the wrapper is created.
 */
public class UIDWrapper {

	private final String id = BaseUtil.createGUID();

	public String toString() {
		return id;
	}
}
