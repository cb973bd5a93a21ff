package com.obbenor.woodstock.translator.util;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * An output (or input) of the translator that is a DOM document rather than a stream: the XML
 * handlers build the document in it.
 */
public class DOMContainer {

	private Document document;

	public DOMContainer() {
	}

	public DOMContainer(Document document) {
		this.document = document;
	}

	/**
	 * The document; an empty one is made on first use.
	 */
	public Document getDocument() {
		if (document == null) {
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				document = f.newDocumentBuilder().newDocument();
			} catch (ParserConfigurationException e) {
				throw new IllegalStateException(e);
			}
		}
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}
}
