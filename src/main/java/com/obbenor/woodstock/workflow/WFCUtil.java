package com.obbenor.woodstock.workflow;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML helpers for process data: text to DOM and DOM to text.
 */
public class WFCUtil {
	private WFCUtil() {
	}

	/** Parses XML text into a document (namespace aware when asked). */
	public static Document stringToDocument(String xml, boolean namespaceAware)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(namespaceAware);
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** The XML text of a node, without an XML declaration; indented when asked. */
	public static String toXMLString(Node node, boolean indent) throws IOException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(w));
			return w.toString();
		} catch (TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
