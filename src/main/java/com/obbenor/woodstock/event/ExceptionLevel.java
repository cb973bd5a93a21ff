/*
 * Two fixed severity values, NORMAL and ABNORMAL, that compare equal by name.
 */
package com.obbenor.woodstock.event;

import java.io.Serializable;

/**
 * The worst thing that happens when an event occurs.
 */
public final class ExceptionLevel implements Serializable {

	static final long serialVersionUID = 1L;

	public static final ExceptionLevel NORMAL = new ExceptionLevel("NORMAL");
	public static final ExceptionLevel ABNORMAL = new ExceptionLevel("ABNORMAL");

	private final String name;

	private ExceptionLevel(String name) {
		this.name = name;
	}

	/**
	 * The level of that name, or null.
	 */
	public static ExceptionLevel forName(String name) {
		// Case-insensitive, so "normal" gives NORMAL; an unknown name or null gives null.
		if (NORMAL.name.equalsIgnoreCase(name)) {
			return NORMAL;
		}
		if (ABNORMAL.name.equalsIgnoreCase(name)) {
			return ABNORMAL;
		}
		return null;
	}

	public boolean equals(Object o) {
		// Compares by name, so a deserialized copy equals its constant even though it is a
		// different instance.
		return o instanceof ExceptionLevel && ((ExceptionLevel) o).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
