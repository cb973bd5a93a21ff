package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * An XML field: an attribute of its element (by name), or the element's text (no name).
 */
public class XMLFieldDataObject extends FieldDataObject {

	private String attributeName = "";

	@Override
	public void loadFromStream(LEDataInputStream in, SyntaxFactory factory) throws IOException {
		super.loadFromStream(in, factory);
		attributeName = readString(in);
	}

	public String getAttributeName() {
		return attributeName;
	}

	public boolean isAttribute() {
		return attributeName.length() > 0;
	}
}
