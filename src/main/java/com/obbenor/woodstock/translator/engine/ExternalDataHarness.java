package com.obbenor.woodstock.translator.engine;

import java.util.Properties;

/**
 * Data that the host program keeps outside the translation (e.g. a business process's data),
 * handed to the engine by the caller: the rules and validators select values from it.
 */
public abstract class ExternalDataHarness {

	protected final Properties properties = new Properties();

	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	/**
	 * Selects the requested columns of the entry key of a table (area) into values; 0 when found.
	 */
	public abstract int onSelect(int table, Object connection, String key, short[] columns, String[] values);
}
