/*
 * Gathers (user, node, start) entries from the XML answers of several nodes into one list and
 * writes that list back in the same shape. Each addFromXML call appends to the list, and nothing
 * is deduplicated, so a start reported twice appears twice.
 */
package com.obbenor.woodstock.ui;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * When a user's active UI sessions started, on which node: what the nodes answer to the ops
 * command getActiveUISessionStart, merged.
 * <pre>
 * &lt;SESSION_STARTS&gt;&lt;SESSION_START&gt;&lt;USER_NAME&gt;admin&lt;/USER_NAME&gt;&lt;NODE_NAME&gt;node1&lt;/NODE_NAME&gt;&lt;START&gt;ms&lt;/START&gt;&lt;/SESSION_START&gt;...&lt;/SESSION_STARTS&gt;
 * </pre>
 */
public class UserNodeActiveSessionStarts {

	public static final String LIST_NODE = "SESSION_STARTS";
	public static final String ENTRY_NODE = "SESSION_START";
	public static final String USER_NAME_NODE = "USER_NAME";
	public static final String NODE_NAME_NODE = "NODE_NAME";
	public static final String START_NODE = "START";

	/**
	 * One session start.
	 */
	public static class Entry {
		public final String userName;
		public final String nodeName;
		public final long start;

		public Entry(String userName, String nodeName, long start) {
			this.userName = userName;
			this.nodeName = nodeName;
			this.start = start;
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();

	public void addSessionStart(String userName, String nodeName, long start) {
		entries.add(new Entry(userName, nodeName, start));
	}

	public List<Entry> getEntries() {
		return entries;
	}

	/**
	 * Adds the starts of one node's answer; an empty answer or a failure text adds nothing.
	 */
	public void addFromXML(String xml) throws Exception {
		// Only text that begins with '<' after trimming is parsed, so a failure message from a
		// node adds nothing and raises no error.
		if (xml == null || !xml.trim().startsWith("<"))
			return;
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// A document that declares a DOCTYPE fails to parse, and entity references are not
		// expanded.
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setExpandEntityReferences(false);
		Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		NodeList l = d.getElementsByTagName(ENTRY_NODE);
		for (int i = 0; i < l.getLength(); i++) {
			Element e = (Element) l.item(i);
			// A missing or non-numeric START makes Long.parseLong throw, which ends the call and
			// keeps the entries already added.
			addSessionStart(text(e, USER_NAME_NODE), text(e, NODE_NAME_NODE), Long.parseLong(text(e, START_NODE)));
		}
	}

	private static String text(Element e, String name) {
		NodeList l = e.getElementsByTagName(name);
		// Uses the first element of that name at any depth, trimmed; returns null when there is
		// none.
		return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
	}

	private static String escapeXml(String text) {
		// The ampersand is replaced first so the entities added next are not escaped again; "a<b"
		// becomes "a&lt;b". A null name is written as empty text, which addFromXML reads back as
		// "", not null.
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static String toXMLString(UserNodeActiveSessionStarts starts) {
		StringWriter w = new StringWriter();
		w.write("<" + LIST_NODE + ">\n");
		for (Entry e : starts.entries) {
			w.write("\t<" + ENTRY_NODE + "><" + USER_NAME_NODE + ">" + escapeXml(e.userName) + "</" + USER_NAME_NODE + "><" + NODE_NAME_NODE + ">" + escapeXml(e.nodeName) + "</"
					+ NODE_NAME_NODE + "><" + START_NODE + ">" + e.start + "</" + START_NODE + "></" + ENTRY_NODE + ">\n");
		}
		w.write("</" + LIST_NODE + ">\n");
		return w.toString();
	}
}
