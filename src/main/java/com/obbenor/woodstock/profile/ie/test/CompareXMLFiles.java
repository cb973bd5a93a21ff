package com.obbenor.woodstock.profile.ie.test;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Compares two XML documents node by node: names and namespaces, attributes (in any order),
 * children in order and their text. compareXMLFiles throws at the first difference.
 */
public class CompareXMLFiles {

	private boolean ignoreWhiteSpace = false;
	private Document doc1 = null;
	private Document doc2 = null;

	/**
	 * From now on, text that is only white space is left out and other text is compared without
	 * its leading and trailing white space.
	 */
	public void ignoreWhiteSpaces() {
		ignoreWhiteSpace = true;
	}

	/**
	 * Parses the two documents to compare.
	 *
	 * @param xml1 the first document as XML text
	 * @param xml2 the second document as XML text
	 * @throws Exception when either one is not well-formed XML (errors are thrown, not printed)
	 */
	public void initDocuments(String xml1, String xml2) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		db.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) {
			}

			public void error(SAXParseException e) throws SAXException {
				throw e;
			}

			public void fatalError(SAXParseException e) throws SAXException {
				throw e;
			}
		});
		doc1 = db.parse(new InputSource(new StringReader(xml1)));
		doc2 = db.parse(new InputSource(new StringReader(xml2)));
		doc1.normalizeDocument();
		doc2.normalizeDocument();
	}

	/**
	 * @param compareCommentNodes true to compare comments too; else they are left out
	 * @throws Exception naming the place of the first difference, or when initDocuments has not
	 *         been called
	 */
	public void compareXMLFiles(boolean compareCommentNodes) throws Exception {
		if (doc1 == null || doc2 == null)
			throw new Exception("No documents to compare: initDocuments was not called");
		compareNodes(doc1.getDocumentElement(), doc2.getDocumentElement(), compareCommentNodes, "");
	}

	private void compareNodes(Node n1, Node n2, boolean comments, String parentPath) throws Exception {
		String path = parentPath + "/" + n1.getNodeName();
		if (n1.getNodeType() != n2.getNodeType())
			throw new Exception("Different node types at " + path + ": " + n1.getNodeName() + " and " + n2.getNodeName());
		switch (n1.getNodeType()) {
		case Node.ELEMENT_NODE:
			if (!same(localName(n1), localName(n2)) || !same(n1.getNamespaceURI(), n2.getNamespaceURI()))
				throw new Exception("Different elements at " + parentPath + "/: " + n1.getNodeName() + " and " + n2.getNodeName());
			compareAttributes(n1, n2, path);
			List<Node> c1 = children(n1, comments);
			List<Node> c2 = children(n2, comments);
			if (c1.size() != c2.size())
				throw new Exception("Different number of child nodes at " + path + ": " + c1.size() + " and " + c2.size());
			for (int i = 0; i < c1.size(); i++)
				compareNodes(c1.get(i), c2.get(i), comments, path);
			break;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
		case Node.COMMENT_NODE:
			if (!text(n1).equals(text(n2)))
				throw new Exception("Different text at " + parentPath + ": \"" + text(n1) + "\" and \"" + text(n2) + "\"");
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			if (!n1.getNodeName().equals(n2.getNodeName()) || !same(n1.getNodeValue(), n2.getNodeValue()))
				throw new Exception("Different processing instructions at " + parentPath + ": " + n1.getNodeName() + " and " + n2.getNodeName());
			break;
		default:
			if (!same(n1.getNodeName(), n2.getNodeName()) || !same(n1.getNodeValue(), n2.getNodeValue()))
				throw new Exception("Different nodes at " + path);
		}
	}

	private void compareAttributes(Node n1, Node n2, String path) throws Exception {
		TreeMap<String, String> a1 = attributes(n1);
		TreeMap<String, String> a2 = attributes(n2);
		if (!a1.equals(a2))
			throw new Exception("Different attributes at " + path + ": " + a1 + " and " + a2);
	}

	/**
	 * Attributes keyed by {namespace}local name; namespace declarations count as attributes.
	 */
	private static TreeMap<String, String> attributes(Node n) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		NamedNodeMap attrs = n.getAttributes();
		for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			String ns = a.getNamespaceURI();
			map.put((ns == null ? "" : "{" + ns + "}") + localName(a), a.getNodeValue());
		}
		return map;
	}

	private List<Node> children(Node n, boolean comments) {
		List<Node> list = new ArrayList<Node>();
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			short type = c.getNodeType();
			if (type == Node.COMMENT_NODE && !comments)
				continue;
			if (ignoreWhiteSpace && (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE)
					&& c.getNodeValue().trim().length() == 0)
				continue;
			list.add(c);
		}
		return list;
	}

	private String text(Node n) {
		String s = n.getNodeValue() == null ? "" : n.getNodeValue();
		return ignoreWhiteSpace ? s.trim() : s;
	}

	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static boolean same(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}
}
