package com.obbenor.woodstock.translator.blockprocessor;

import java.util.ArrayList;
import java.util.List;

/**
 * One XML element that the output field handler built for a block: its name, attributes and text,
 * written by the XML output block handlers.
 */
public final class XMLBlock {

	public final String name;
	public final List<String[]> attributes = new ArrayList<String[]>();
	public String text;

	public XMLBlock(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "<" + name + ">";
	}
}
