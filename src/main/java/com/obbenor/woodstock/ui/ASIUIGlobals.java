package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

/**
 * Globals of the user interface and of the node it runs on.
 */
public class ASIUIGlobals {

	/** The user interface logger. */
	public static Logger out = LogService.getLogger("uilogger");

	/**
	 * Whether this JVM is an engine node (runs processes itself rather than handing them to
	 * one over RMI): so unless the vendor property asi_node is false.
	 */
	public static boolean isASINode() {
		String v = Manager.getProperty("asi_node");
		return v == null || !"false".equalsIgnoreCase(v.trim());
	}

	/**
	 * Whether the node can take work: this instance is one node, so a node is available when it
	 * is this one (the si_config property NODE_NAME, "node1" when not set).
	 */
	public static boolean isNodeAvailable(String nodeName) {
		String me = Manager.getProperty("si_config", "NODE_NAME", true);
		if (me == null) {
			me = "node1";
		}
		return me.equals(nodeName);
	}
}
