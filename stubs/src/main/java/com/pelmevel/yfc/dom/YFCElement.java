// Stand-in for com.pelmevel.yfc.dom.YFCElement (not served by any registry): an element of a
// YFCDocument over the JDK's DOM.
package com.pelmevel.yfc.dom;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class YFCElement {

	private final Element elem;

	YFCElement(Element elem) {
		this.elem = elem;
	}

	public static boolean isVoid(YFCElement e) {
		return e == null;
	}

	public String getAttribute(String name) {
		return elem.hasAttribute(name) ? elem.getAttribute(name) : null;
	}

	public void setAttribute(String name, String value) {
		elem.setAttribute(name, value);
	}

	/**
	 * The child elements of that name, in document order.
	 */
	public List<YFCElement> getChildren(String name) {
		List<YFCElement> l = new ArrayList<YFCElement>();
		for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(localName(n))) {
				l.add(new YFCElement((Element) n));
			}
		}
		return l;
	}

	/**
	 * The first child element of that name, or null.
	 */
	public YFCElement getChildElement(String name) {
		List<YFCElement> l = getChildren(name);
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * Appends a copy of e (from any document) as the last child of this element.
	 */
	public YFCElement importNode(YFCElement e) {
		Node copy = elem.getOwnerDocument().importNode(e.elem, true);
		elem.appendChild(copy);
		return new YFCElement((Element) copy);
	}

	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}
}
