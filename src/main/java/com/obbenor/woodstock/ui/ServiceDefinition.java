package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.NameValuePairs;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The page layouts of the service definitions the admin UI edits: one file <code>&lt;name&gt;.xml</code>
 * a service definition in a folder (property <code>SERVICE_DEFS_DIR</code> of the set ui). Its root
 * <code>service</code> carries the definition's attributes (displayname, type, implementationType, SystemService,
 * JNDIName, adapterType, adapterClass, version, status, supportCertGroup); its <code>page type="global|instance|assignbp"</code>
 * elements hold the <code>group</code>s (ServiceVarGroup) of each page; <code>optionlist name</code>
 * elements of <code>_optionlists.xml</code> hold choices the settings of every definition share.
 */
public class ServiceDefinition {

	private static final String[] INT_ATTRS = { "type", "implementationType", "SystemService", "status" };

	private static final String[] STRING_ATTRS = { "displayname", "JNDIName", "adapterType", "adapterClass", "version", "supportCertGroup" };

	private final File dir;

	private final HashMap<String, Object[]> roots = new HashMap<String, Object[]>();

	/** The definitions of the folder. */
	public ServiceDefinition(File dir) {
		this.dir = dir;
	}

	/** The root element of the file of the name, read again when the file changed; null without file. */
	private synchronized Element root(String name) {
		if (dir == null || name == null || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0)
			return null;
		File f = new File(dir, name + ".xml");
		if (!f.isFile())
			return null;
		Object[] cached = roots.get(name);
		if (cached != null && ((Long) cached[0]).longValue() == f.lastModified())
			return (Element) cached[1];
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
			roots.put(name, new Object[] { Long.valueOf(f.lastModified()), root });
			return root;
		} catch (Exception e) {
			BaseUIGlobals.out.logException("[ServiceDefinition] reading " + f, e);
			return null;
		}
	}

	/**
	 * The definition's attributes (type, implementationType, SystemService and status as Integer, the
	 * others as String) and, under "data", the groups (ServiceVarGroup) of its page of the type;
	 * null when the definition has no layout. parms: those of the instance edited, or null (the
	 * layout is the same for every instance).
	 */
	public NameValuePairs getServiceGroups(String name, String pageType, java.util.Properties parms) {
		Element root = root(name);
		if (root == null)
			return null;
		NameValuePairs nv = new NameValuePairs();
		nv.addElement("name", name);
		for (String a : INT_ATTRS) {
			String v = ServiceVarGroup.attr(root, a);
			if (v != null)
				nv.addElement(a, Integer.valueOf(v.trim()));
		}
		for (String a : STRING_ATTRS) {
			String v = ServiceVarGroup.attr(root, a);
			if (v != null)
				nv.addElement(a, v);
		}
		Vector data = new Vector();
		for (Node p = root.getFirstChild(); p != null; p = p.getNextSibling()) {
			if (!(p instanceof Element) || !"page".equals(((Element) p).getTagName())
					|| !((Element) p).getAttribute("type").equals(pageType))
				continue;
			for (Node g = p.getFirstChild(); g != null; g = g.getNextSibling())
				if (g instanceof Element && "group".equals(((Element) g).getTagName()))
					data.addElement(new ServiceVarGroup((Element) g));
		}
		nv.addElement("data", data);
		return nv;
	}

	/** The active status a new instance of the definition starts with (attribute status; 1 when unset). */
	public int getServiceStatus(String name) {
		Element root = root(name);
		String v = root == null ? null : ServiceVarGroup.attr(root, "status");
		return v == null ? 1 : Integer.parseInt(v.trim());
	}

	/** The shared choices (label, value) of the name, or null. */
	public NameValuePairs getOptionList(String listName) {
		Element root = root("_optionlists");
		if (root == null)
			return null;
		for (Node l = root.getFirstChild(); l != null; l = l.getNextSibling()) {
			if (!(l instanceof Element) || !listName.equals(((Element) l).getAttribute("name")))
				continue;
			NameValuePairs nv = new NameValuePairs();
			for (Node o = l.getFirstChild(); o != null; o = o.getNextSibling())
				if (o instanceof Element && "option".equals(((Element) o).getTagName()))
					nv.addElement(((Element) o).getAttribute("name"), ((Element) o).getAttribute("value"));
			return nv;
		}
		return null;
	}
}
