/*
 * Returns the value of one field of the element the processor handed in, or null when the field is
 * absent, so its slot stays empty.
 */
package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.XMLFieldDataObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the fields of an XML element: an attribute by its name, or the element's own text.
 */
public class XMLInputFieldHandler extends InputFieldHandler {

	@Override
	public Object extractField(int fieldNum, DataObject fieldDO) {
		Element e = (Element) currentBlockData;
		XMLFieldDataObject f = (XMLFieldDataObject) fieldDO;
		if (f.isAttribute()) {
			return e.hasAttribute(f.getAttributeName()) ? e.getAttribute(f.getAttributeName()) : null;
		}
		StringBuilder sb = new StringBuilder();
		// Only direct text and CDATA children count, joined in order; text inside child elements
		// is skipped, and whitespace-only text counts as absent.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(n.getNodeValue());
			}
		}
		String text = sb.toString().trim();
		return text.length() == 0 ? null : text;
	}
}
