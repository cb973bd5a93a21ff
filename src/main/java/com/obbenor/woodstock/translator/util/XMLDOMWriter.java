package com.obbenor.woodstock.translator.util;

import java.io.PrintWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes a DOM node and everything under it as XML text, as it stands: no indentation is added
 * and text is escaped where XML needs it. Flushing and closing the writer is left to the caller.
 */
public class XMLDOMWriter {

	private final PrintWriter out;

	public XMLDOMWriter(PrintWriter out) {
		this.out = out;
	}

	/**
	 * Writes the node; a document is written as its children (no XML declaration).
	 */
	public void write(Node node) {
		if (node == null)
			return;
		switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE:
		case Node.DOCUMENT_FRAGMENT_NODE:
			writeChildren(node);
			break;
		case Node.DOCUMENT_TYPE_NODE:
			writeDoctype((DocumentType) node);
			break;
		case Node.ELEMENT_NODE:
			out.print('<');
			out.print(node.getNodeName());
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
				Attr a = (Attr) attrs.item(i);
				out.print(' ');
				out.print(a.getNodeName());
				out.print("=\"");
				out.print(escape(a.getNodeValue(), true));
				out.print('"');
			}
			if (node.hasChildNodes()) {
				out.print('>');
				writeChildren(node);
				out.print("</");
				out.print(node.getNodeName());
				out.print('>');
			} else {
				out.print("/>");
			}
			break;
		case Node.TEXT_NODE:
			out.print(escape(node.getNodeValue(), false));
			break;
		case Node.CDATA_SECTION_NODE:
			out.print("<![CDATA[");
			out.print(node.getNodeValue());
			out.print("]]>");
			break;
		case Node.COMMENT_NODE:
			out.print("<!--");
			out.print(node.getNodeValue());
			out.print("-->");
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			out.print("<?");
			out.print(node.getNodeName());
			String data = node.getNodeValue();
			if (data != null && data.length() > 0) {
				out.print(' ');
				out.print(data);
			}
			out.print("?>");
			break;
		case Node.ENTITY_REFERENCE_NODE:
			out.print('&');
			out.print(node.getNodeName());
			out.print(';');
			break;
		default:
			break;
		}
	}

	private void writeChildren(Node node) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			write(child);
	}

	private void writeDoctype(DocumentType dt) {
		out.print("<!DOCTYPE ");
		out.print(dt.getName());
		if (dt.getPublicId() != null) {
			out.print(" PUBLIC \"");
			out.print(dt.getPublicId());
			out.print("\" \"");
			out.print(dt.getSystemId());
			out.print('"');
		} else if (dt.getSystemId() != null) {
			out.print(" SYSTEM \"");
			out.print(dt.getSystemId());
			out.print('"');
		}
		if (dt.getInternalSubset() != null) {
			out.print(" [");
			out.print(dt.getInternalSubset());
			out.print(']');
		}
		out.print('>');
	}

	/**
	 * Escapes &amp;, &lt; and &gt;; in attribute values also the double quote and the white space
	 * that an XML reader would otherwise turn into spaces.
	 */
	private static String escape(String s, boolean attribute) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append(attribute ? "&quot;" : "\"");
				break;
			case '\n':
				sb.append(attribute ? "&#10;" : "\n");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			case '\t':
				sb.append(attribute ? "&#9;" : "\t");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
