package com.obbenor.woodstock.util.xml;

/**
 * One parser feature (a SAX or Xerces feature URI) and the state to set it to.
 */
public class XMLFeature {

	private final String name;
	private final boolean state;

	public XMLFeature(String name, boolean state) {
		this.name = name;
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public boolean getState() {
		return state;
	}
}
