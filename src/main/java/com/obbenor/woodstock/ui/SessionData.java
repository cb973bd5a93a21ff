package com.obbenor.woodstock.ui;

import java.util.Hashtable;

/**
 * What a list page keeps of one user session's last search (the values searched for, by name),
 * held in SessionDataContainer.
 */
public class SessionData implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final Hashtable<String, String> values = new Hashtable<String, String>();

	/** Keeps value under name (a null value removes it). */
	public void addValue(String name, String value) {
		if (value == null)
			values.remove(name);
		else
			values.put(name, value);
	}
}
