package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * The XML side of a map: the document's root element name and its DOCTYPE system id (empty none).
 */
public class XMLFileFormat extends FileFormat {

	private String rootElementName = "";
	private String systemId = "";

	@Override
	protected void loadSyntaxSettings(LEDataInputStream in) throws IOException {
		rootElementName = readString(in);
		systemId = readString(in);
	}

	public String getRootElementName() {
		return rootElementName;
	}

	public String getSystemId() {
		return systemId;
	}
}
