package com.obbenor.woodstock.xpathutil;

import com.obbenor.woodstock.util.xml.XMLUtil;

import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xml.utils.PrefixResolver;
import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * XPath selections on DOM nodes, through the compiled XPath cache of XMLUtil.getXObject.
 */
public class XPathHelper {

	/**
	 * The nodes that the expression selects from the context node, in document order.
	 *
	 * @param resolver resolves the prefixes of the expression; null for none
	 * @throws TransformerException when the expression does not compile, fails, or does not
	 *         select nodes
	 */
	public static NodeIterator getNodeIteratorFromXPath(String xpath, Node context, PrefixResolver resolver)
			throws TransformerException {
		XObject result = XMLUtil.getXObject(xpath, context, resolver, null);
		return result.nodeset();
	}

	/**
	 * The text of what the expression yields from the context node: the string value of each node
	 * it selects, in document order, or the one value of an expression that yields a string,
	 * number or boolean. Prefixes resolve against the namespaces in scope at the context node.
	 */
	public static Vector getTextValuesFromXPath(String xpath, Node context) throws TransformerException {
		Vector values = new Vector();
		XObject result = XMLUtil.getXObject(xpath, context, new PrefixResolverDefault(context), null);
		if (result.getType() == XObject.CLASS_NODESET) {
			NodeIterator it = result.nodeset();
			for (Node n = it.nextNode(); n != null; n = it.nextNode())
				values.addElement(stringValue(n));
		} else {
			values.addElement(result.str());
		}
		return values;
	}

	/**
	 * The XPath string value of a node: the text under an element or document, else its value.
	 */
	private static String stringValue(Node n) {
		switch (n.getNodeType()) {
		case Node.ELEMENT_NODE:
		case Node.DOCUMENT_NODE:
		case Node.DOCUMENT_FRAGMENT_NODE:
			StringBuffer sb = new StringBuffer();
			appendText(n, sb);
			return sb.toString();
		default:
			return n.getNodeValue() == null ? "" : n.getNodeValue();
		}
	}

	private static void appendText(Node n, StringBuffer sb) {
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			short type = c.getNodeType();
			if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE)
				sb.append(c.getNodeValue());
			else if (type == Node.ELEMENT_NODE || type == Node.ENTITY_REFERENCE_NODE)
				appendText(c, sb);
		}
	}
}
