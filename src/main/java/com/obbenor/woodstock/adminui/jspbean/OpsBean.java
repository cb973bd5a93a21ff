package com.obbenor.woodstock.adminui.jspbean;

import com.obbenor.woodstock.adminui.ApServer;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.jspbean.UIBeanBase;
import com.obbenor.woodstock.util.NameValuePairs;
import com.obbenor.woodstock.util.frame.Manager;

import javax.servlet.http.HttpSession;

/**
 * Base of the operations page beans: the nodes of the cluster a page may show, and the list
 * that picks one of them (request parameter aserver).
 */
public class OpsBean extends UIBeanBase {

	/** The node names the node list offers ("ALL": every node). */
	protected String[] clusterNodes = new String[0];

	public void setClusterNodes(String[] nodes) {
		clusterNodes = nodes == null ? new String[0] : nodes;
	}

	public String[] getClusterNodes() {
		return clusterNodes;
	}

	/** The nodes of the noapp set (keys {@code <node>.classname}) by name, each an ApServer. */
	public NameValuePairs getApServers() {
		NameValuePairs l = new NameValuePairs();
		java.util.Properties p = Manager.getProperties();
		java.util.TreeSet<String> names = new java.util.TreeSet<String>();
		for (java.util.Enumeration<?> en = p == null ? null : p.propertyNames(); en != null && en.hasMoreElements();) {
			String key = (String) en.nextElement();
			if (key.endsWith(".classname") && key.length() > ".classname".length())
				names.add(key.substring(0, key.length() - ".classname".length()));
		}
		for (String n : names)
			l.addElement(n, new ApServer(n));
		return l;
	}

	/**
	 * A select list named aserver of the cluster nodes with selected chosen; when reloadOnChange,
	 * choosing a node opens url with aserver set to it.
	 */
	public void displayClusterNodesList(StringBuffer s, String selected, String url, HttpSession session,
			boolean reloadOnChange) {
		if (langbean == null && session != null && session.getAttribute("langbean") != null)
			setLang((com.obbenor.woodstock.ui.jspbean.LangBean) session.getAttribute("langbean"));
		s.append("<select name='aserver' id='aserver'");
		if (reloadOnChange && url != null) {
			s.append(" onChange=\"window.location.href='")
					.append(BaseUIGlobals.processHTMLDisplayValue(BaseUIGlobals.processJavaScriptEncode(url)))
					.append("&aserver=' + encodeURIComponent(this.options[this.selectedIndex].value);\"");
		}
		s.append(">\n");
		for (String node : clusterNodes) {
			if (node == null)
				continue;
			s.append("<option value='").append(BaseUIGlobals.processHTMLDisplayValue(node)).append('\'');
			if (node.equalsIgnoreCase(selected))
				s.append(" selected");
			s.append('>');
			s.append("ALL".equalsIgnoreCase(node) ? text("Label.AllNodes") : BaseUIGlobals.processHTMLDisplayValue(node));
			s.append("</option>\n");
		}
		s.append("</select>");
	}
}
