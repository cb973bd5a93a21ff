package com.obbenor.woodstock.install.custom;

/**
 * The kinds of customisation an instance takes, each from its folder
 * INSTALL_DIR/customization/&lt;folder&gt; (and, for one node, the subfolder named after the node):
 * jars of the customer, and property files of the customer.
 */
public enum CustomType {

	JAR("jar"),
	PROPERTY("properties");

	private final String folder;

	private CustomType(String folder) {
		this.folder = folder;
	}

	/**
	 * The folder below INSTALL_DIR/customization that holds this kind.
	 */
	public String getFolder() {
		return folder;
	}
}
