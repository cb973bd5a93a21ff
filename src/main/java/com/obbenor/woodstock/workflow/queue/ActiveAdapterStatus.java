package com.obbenor.woodstock.workflow.queue;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * One adapter that is active on a node, as the ops server lists them (LISTACTIVEADAPTERS).
 */
public class ActiveAdapterStatus {

	private String name;

	public ActiveAdapterStatus(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Writes the list as XML: {@code <ActiveAdapters><Adapter name="..."/>...</ActiveAdapters>}.
	 */
	public static void toXMLStream(List list, Writer w) throws IOException {
		w.write("<ActiveAdapters>");
		for (int i = 0; i < list.size(); i++) {
			ActiveAdapterStatus s = (ActiveAdapterStatus) list.get(i);
			w.write("<Adapter name=\"" + escape(s.name) + "\"/>");
		}
		w.write("</ActiveAdapters>");
	}

	private static String escape(String v) {
		if (v == null)
			return "";
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
