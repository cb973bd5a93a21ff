package com.obbenor.woodstock.util;

import java.util.Vector;

/**
 * An ordered list of names with their values, e.g. the options of a drop-down list. A name may
 * stand more than once.
 */
public class NameValuePairs extends Vector<NameValue> {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds the pair at the end.
	 */
	public void addElement(String name, Object value) {
		addElement(new NameValue(name, value));
	}

	public NameValue getElement(int index) {
		return elementAt(index);
	}

	/**
	 * The value of the first pair with this name, or null when there is none.
	 */
	public Object get(String name) {
		return getValue(name, null);
	}

	/**
	 * The value of the first pair with this name, or null when there is none.
	 */
	public Object getValue(String name) {
		return getValue(name, null);
	}

	/**
	 * The value of the first pair with this name, or defaultValue when there is none or its
	 * value is null.
	 */
	public Object getValue(String name, Object defaultValue) {
		for (int i = 0; i < size(); i++) {
			NameValue nv = elementAt(i);
			if (nv != null && (name == null ? nv.name == null : name.equals(nv.name))) {
				return (nv.value != null) ? nv.value : defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * The value of the first pair with this name as a number (a Number, or text such as "12"), or
	 * defaultValue when there is none or it is not a number.
	 */
	public int getIntValue(String name, int defaultValue) {
		Object value = getValue(name, null);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value != null) {
			try {
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException nfe) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * The name of the first pair with this value, or null when there is none.
	 */
	public String getName(Object value) {
		for (int i = 0; i < size(); i++) {
			NameValue nv = elementAt(i);
			if (nv != null && (value == null ? nv.value == null : value.equals(nv.value))) {
				return nv.name;
			}
		}
		return null;
	}

	/**
	 * The name of the first pair whose value is this text, ignoring case when asked; null when none.
	 */
	public String getName(String value, boolean ignoreCase) {
		if (!ignoreCase)
			return getName(value);
		for (int i = 0; i < size(); i++) {
			NameValue nv = elementAt(i);
			if (nv != null && value != null && nv.value instanceof String && value.equalsIgnoreCase((String) nv.value)) {
				return nv.name;
			}
		}
		return null;
	}

	public int numEntries() {
		return size();
	}
}
