package com.obbenor.test;

import java.util.Properties;

import junit.framework.Test;

import org.w3c.dom.Node;

/**
 * A test that a test driver sets up from its definition (properties, XML, package) and that
 * reports its messages back as properties.
 */
public interface SITest extends Test {

	void setProperties(Properties props);

	Properties getProperties();

	void setXMLDefinition(Node definitionNode);

	Node getXMLDefinition();

	void report(String name, String msg);

	void report(String msg);

	void setPackageName(String packageName);

	String getPackageName();
}
