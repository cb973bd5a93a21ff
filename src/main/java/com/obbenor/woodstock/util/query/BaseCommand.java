package com.obbenor.woodstock.util.query;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A command configured by an XML element of its tag: a child element whose tag is that of a
 * registered child command configures that command; any other child element is a named text
 * value of this one (an element may repeat). execute then does the command's work.
 */
public abstract class BaseCommand {

	private final String tag;
	private final BaseCommand parent;
	private final CommandCollection children = new CommandCollection();
	private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

	protected BaseCommand(String tag, BaseCommand parent) {
		this.tag = tag;
		this.parent = parent;
	}

	public String getTag() {
		return tag;
	}

	public BaseCommand getParent() {
		return parent;
	}

	/** Registers newChild in the place of oldChild (or as a new child when oldChild is null). */
	protected void registerChild(BaseCommand oldChild, BaseCommand newChild) {
		children.replace(oldChild, newChild);
	}

	public CommandCollection getMyChildren() {
		return children;
	}

	/** The text of the first value of that name, or null. */
	public String getFirstString(String name) {
		List<String> l = values.get(name);
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	/** The texts of every value of that name, in document order (empty when none). */
	public List<String> getStrings(String name) {
		List<String> l = values.get(name);
		return l == null ? new ArrayList<String>() : l;
	}

	/** The names of the values, in the order they first appear. */
	public List<String> getNames() {
		return new ArrayList<String>(values.keySet());
	}

	public void addString(String name, String value) {
		List<String> l = values.get(name);
		if (l == null) {
			l = new ArrayList<String>();
			values.put(name, l);
		}
		l.add(value);
	}

	/**
	 * Reads the configuration from an XML document whose root element has this command's tag.
	 */
	public void load(InputStream xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
		if (!root.getTagName().equals(tag)) {
			throw new IllegalArgumentException("The configuration is a " + root.getTagName() + ", not a " + tag);
		}
		load(root);
	}

	private void load(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) n;
			BaseCommand cmd = children.byTag(child.getTagName());
			if (cmd != null) {
				cmd.load(child);
				endElement(cmd);
			} else {
				addString(child.getTagName(), child.getTextContent().trim());
			}
		}
	}

	/** Called when the element of a child command has been read. */
	public void endElement(BaseCommand child) {
	}

	/**
	 * Does the command's work.
	 *
	 * @param cfg the command that the run started from
	 */
	public abstract Object execute(BaseCommand cfg) throws Exception;
}
