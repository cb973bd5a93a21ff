package com.obbenor.woodstock.workflow.queue.jgroups;

import com.obbenor.woodstock.ops.OpsNodeInfo;
import com.obbenor.woodstock.util.frame.Manager;

import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The JGroups protocol stacks of the cluster (property set jgroups_cluster). A stack is written
 * in the colon form "UDP(a=1;b=2):PING:pbcast.GMS" and may hold ${name} place holders.
 */
public class JGroupsConfiguration {

	private static final String SET = "jgroups_cluster";

	/** Place holder that a dynamic cluster stack holds for its members' addresses. */
	public static final String INITIAL_HOSTS = "${initial_hosts}";

	private static final Pattern PLACE_HOLDER = Pattern.compile("\\$\\{([^}:]+)(?::([^}]*))?\\}");

	public static boolean debug = "true".equalsIgnoreCase(Manager.getProperty(SET, "debug", true));

	/**
	 * Replaces each ${name} (or ${name:default}) with the jgroups_cluster property of that name,
	 * else the system property, else the default. ${initial_hosts} and names without a value
	 * stay as they are.
	 */
	public static String replacePropertyPlaceHolder(String stack) {
		if (stack == null) {
			return null;
		}
		Properties props = Manager.getProperties(SET);
		Matcher m = PLACE_HOLDER.matcher(stack);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			String value = props != null ? props.getProperty(name) : null;
			if (value == null) {
				value = System.getProperty(name);
			}
			if (value == null) {
				value = m.group(2);
			}
			m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value.trim() : m.group()));
		}
		m.appendTail(out);
		return out.toString();
	}

	/**
	 * The stack of the property for the given nodes: ${initial_hosts} becomes "ip[port],..." with
	 * each node's port of that stack (lock, notification bus or workflow context).
	 */
	public static String getDynamicClusterString(String propertyName, List<OpsNodeInfo> nodes) {
		String stack = Manager.getProperty(SET, propertyName, true);
		if (stack == null) {
			return null;
		}
		StringBuffer hosts = new StringBuffer();
		for (OpsNodeInfo node : nodes) {
			int port;
			if (propertyName.indexOf("lock") >= 0) {
				port = node.JgroupLockPort;
			} else if (propertyName.indexOf("notbus") >= 0) {
				port = node.jgroupNotBusPort;
			} else {
				port = node.jgroupWFCPort;
			}
			if (hosts.length() > 0) {
				hosts.append(',');
			}
			hosts.append(node.nodeIp).append('[').append(port).append(']');
		}
		return stack.replace(INITIAL_HOSTS, hosts.toString());
	}

	/**
	 * The stack as the &lt;config&gt; element that JGroups reads: one child element per
	 * protocol, its parameters as attributes.
	 */
	public static Element getDomElementConfig(String stack) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element config = doc.createElement("config");
		doc.appendChild(config);
		for (String protocol : splitProtocols(stack)) {
			protocol = protocol.trim();
			if (protocol.length() == 0) {
				continue;
			}
			int open = protocol.indexOf('(');
			String name = open < 0 ? protocol : protocol.substring(0, open).trim();
			Element e = doc.createElement(name);
			if (open >= 0) {
				int close = protocol.lastIndexOf(')');
				String params = protocol.substring(open + 1, close > open ? close : protocol.length());
				for (String param : params.split(";")) {
					int eq = param.indexOf('=');
					if (eq > 0) {
						e.setAttribute(param.substring(0, eq).trim(), param.substring(eq + 1).trim());
					}
				}
			}
			config.appendChild(e);
		}
		return config;
	}

	/**
	 * Splits at the colons outside parentheses, so a parameter value may hold one.
	 */
	private static List<String> splitProtocols(String stack) {
		List<String> list = new java.util.ArrayList<String>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < stack.length(); i++) {
			char c = stack.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == ':' && depth == 0) {
				list.add(stack.substring(start, i));
				start = i + 1;
			}
		}
		list.add(stack.substring(start));
		return list;
	}
}
