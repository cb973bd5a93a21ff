package com.obbenor.woodstock.util.frame.interfaces;

import java.util.Properties;

/**
 * Properties that a product keeps in the database of the instance named by a sandbox.cfg path.
 */
public interface IProperty {

	/**
	 * The value of one property, or null when the database does not hold it.
	 */
	String getPropertyFromDB(String cfgPath, String basePropertyName);

	/**
	 * All properties that the database holds.
	 */
	Properties getPropertiesFromDB(String cfgPath);
}
