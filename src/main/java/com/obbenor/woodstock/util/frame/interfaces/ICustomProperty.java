package com.obbenor.woodstock.util.frame.interfaces;

import java.util.Map;
import java.util.Properties;

/**
 * Custom properties that users define and keep in the database, read by CustomPropertyManager.
 */
public interface ICustomProperty {

	/**
	 * The properties of a category as a node sees them, keyed by property file prefix.
	 */
	Map<String, Properties> getProperties(String categoryName, String node) throws Exception;

	/**
	 * Whether the database holds a property file for the category.
	 */
	boolean isPropertyFileExistInDB(String categoryName) throws Exception;
}
