package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.NameValuePairs;

import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One setting of a service definition (element <code>var</code>): its parameter name, label, how it is
 * shown (htmlType: 3 no row of its own, 7 password, 10 list of several values) and what it holds
 * (dataType: 0 text, 1 integer, 2 boolean, 3 several values), its choices and the groups that hang on
 * its value.
 */
public class ServiceVar implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String var;

	private String displayname;

	private int htmlType;

	private int dataType;

	private boolean reset;

	private boolean everyPath;

	private String optionClass;

	private String optionName;

	private String optionListName;

	private NameValuePairs options;

	private Vector subOptions;

	/** Reads a <code>var</code> element of a service definition. */
	public ServiceVar(Element e) {
		var = ServiceVarGroup.attr(e, "name");
		displayname = ServiceVarGroup.attr(e, "displayname");
		htmlType = intAttr(e, "htmlType");
		dataType = intAttr(e, "dataType");
		reset = "true".equalsIgnoreCase(e.getAttribute("reset"));
		everyPath = "true".equalsIgnoreCase(e.getAttribute("everyPath"));
		optionClass = ServiceVarGroup.attr(e, "optionClass");
		optionName = ServiceVarGroup.attr(e, "optionName");
		optionListName = ServiceVarGroup.attr(e, "optionList");
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element c = (Element) n;
			if ("option".equals(c.getTagName())) {
				if (options == null)
					options = new NameValuePairs();
				options.addElement(c.getAttribute("name"), c.getAttribute("value"));
			} else if ("group".equals(c.getTagName())) {
				if (subOptions == null)
					subOptions = new Vector();
				subOptions.addElement(new ServiceVarGroup(c));
			}
		}
	}

	private static int intAttr(Element e, String name) {
		String v = ServiceVarGroup.attr(e, name);
		return v == null ? 0 : Integer.parseInt(v.trim());
	}

	/** The parameter name of the setting. */
	public String var() {
		return var;
	}

	/** The parameter name of the setting. */
	public String getVariable() {
		return var;
	}

	/** The language key of its label. */
	public String displayname() {
		return displayname;
	}

	public int htmlType() {
		return htmlType;
	}

	public int dataType() {
		return dataType;
	}

	/** Whether the value is cleared when the groups that hold it are turned off. */
	public boolean isReset() {
		return reset;
	}

	/** Whether the setting belongs to every path of the wizard (never cleared). */
	public boolean isEveryPathVar() {
		return everyPath;
	}

	/** The groups (ServiceVarGroup) that depend on the value of the setting, or null. */
	public Vector subOptions() {
		return subOptions;
	}

	/**
	 * The choices (label, value) of the setting: from its IServiceVarOptions class (attribute
	 * optionClass, asked with optionName for the object edited), else its own option elements, else
	 * the shared list of the definitions that attribute optionList names; null when it has none.
	 */
	public NameValuePairs htmlOptionList(ServiceDefinition sdef, Object editObj, HttpSession session) {
		if (optionClass != null) {
			try {
				IServiceVarOptions lister = (IServiceVarOptions) Class.forName(optionClass).getDeclaredConstructor().newInstance();
				return lister.getOptionList(optionName, editObj, session);
			} catch (Exception e) {
				BaseUIGlobals.out.logException("[ServiceVar] option list " + optionClass + " of " + var, e);
				return null;
			}
		}
		if (options != null)
			return options;
		return optionListName == null || sdef == null ? null : sdef.getOptionList(optionListName);
	}
}
