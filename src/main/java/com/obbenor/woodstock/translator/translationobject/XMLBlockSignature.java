/*
 * Holds an XML element's name and namespace, read from a compiled map; the name alone is its id
 * tag and its text form.
 */
package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * An XML element's identity: its name (and namespace URI, empty none).
 */
public class XMLBlockSignature implements BlockSignature {

	private String elementName = "";
	private String namespace = "";

	public void loadFromStream(LEDataInputStream in) throws IOException {
		// The name precedes the namespace in the stream, so these two reads must keep this order.
		elementName = DataObject.readString(in);
		namespace = DataObject.readString(in);
	}

	public String getElementName() {
		return elementName;
	}

	public String getNamespace() {
		return namespace;
	}

	@Override
	public String toString() {
		return elementName;
	}

	/**
	 * The namespace is left out, so elements of one name in different namespaces share this id
	 * tag.
	 */
	public String getIdTag() {
		return elementName;
	}
}
