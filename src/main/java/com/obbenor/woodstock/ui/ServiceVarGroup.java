package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.NameValuePairs;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A group of settings on a page of a service definition (element <code>group</code>): its settings,
 * the values of other settings it depends on, and the special wizard or handler that shows it instead.
 */
public class ServiceVarGroup implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Vector variables = new Vector();

	private NameValuePairs dependencies = new NameValuePairs();

	private String dependencyOper;

	private String specialWizard;

	private Class specialHandler;

	/** Reads a <code>group</code> element of a service definition. */
	public ServiceVarGroup(Element group) {
		dependencyOper = attr(group, "dependencyOper");
		specialWizard = attr(group, "specialWizard");
		String handler = attr(group, "specialHandler");
		if (handler != null) {
			try {
				specialHandler = Class.forName(handler);
			} catch (ClassNotFoundException e) {
				BaseUIGlobals.out.logException("[ServiceVarGroup] no handler class " + handler, e);
			}
		}
		for (Node n = group.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			if ("var".equals(e.getTagName()))
				variables.addElement(new ServiceVar(e));
			else if ("depends".equals(e.getTagName()))
				dependencies.addElement(attr(e, "var"), attr(e, "value"));
		}
	}

	/** A group of the settings given. */
	ServiceVarGroup(Vector variables) {
		this.variables = variables;
	}

	/** An attribute of the element, null when absent or empty. */
	static String attr(Element e, String name) {
		String v = e.getAttribute(name);
		return v == null || v.length() == 0 ? null : v;
	}

	/** The settings of the group (ServiceVar). */
	public Vector variables() {
		return variables;
	}

	/** Whether the group has settings to show. */
	public boolean hasActiveVars() {
		return variables.size() > 0;
	}

	/**
	 * The values the group depends on: name the setting whose value must match (null: the setting
	 * the group belongs to), value the value to match.
	 */
	public NameValuePairs optionNameValues() {
		return dependencies;
	}

	/** "notEqual" when the group shows while the values differ; null when it shows while they match. */
	public String getDependencyOper() {
		return dependencyOper;
	}

	/** The wizard (e.g. "Scheduler") whose pages the group turns on, or null. */
	public String specialWizard() {
		return specialWizard;
	}

	/** The IServiceHandler class that shows the group, or null. */
	public Class specialHandler() {
		return specialHandler;
	}
}
