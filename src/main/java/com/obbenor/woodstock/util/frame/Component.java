package com.obbenor.woodstock.util.frame;

import java.util.Properties;

/**
 * Component returns properties of a component A component is a subsystem like
 * scheduler servlet
 */
public abstract class Component {
	
	protected static Properties	compProps	= null; 
	
	/**
	 * Load system vendor tag Load component property file into compProps
	 */
	protected static void init() {
		// An unset or empty vendorTag loads the Manager's default properties; any other value
		// loads the properties stored under that vendor name.
		String vendor = System.getProperty("vendorTag");
		if ((vendor == null) || vendor.equals(""))
			compProps = Manager.getProperties();
		else 
			compProps = Manager.getProperties(vendor);			
	} 

	/**
	 * Get component's property value
	 *
	 * @param id name of the property
	 * @return value of the property
	 */
	protected static String getProperty(String id) {
		// Requires init() to have run first, since compProps starts out null.
		return (String) compProps.get(id);	
	} 

	/**
	 * Override a properties file on the fly. The given properties are registered
	 * as vendor properties under the given name, and that name becomes the
	 * current vendor of the Manager.
	 * 
	 * @param name
	 * @param props
	 */
	protected static void overrideProperties(String name, Properties props) {
		// The set is registered under the name before the name is made the current vendor.
		Manager.setVendorProperties(name,props);
		Manager.setVendor(name);
	}
}
