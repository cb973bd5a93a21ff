/*
 * Pairs a name with a value of any type; both fields are public, may be null and may change after
 * construction.
 */
package com.obbenor.woodstock.util;

import java.io.Serializable;

/**
 * A name and the value that goes with it.
 */
public class NameValue implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;

	public Object value;

	public NameValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Name "a" with value 3 gives "a=3"; a null value gives "a=null".
	 */
	public String toString() {
		return name + "=" + value;
	}
}
