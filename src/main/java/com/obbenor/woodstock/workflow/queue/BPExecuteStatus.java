/*
 * Carries one process's definition name and workflow id for queue status reports, and moves lists
 * of them as XML. toXMLStream writes each entry as a BP element with escaped attributes under one
 * root. fromXMLStream parses several such strings with one DOM builder and merges their BP
 * elements into a single list, keeping the first entry for each workflow id.
 */
package com.obbenor.woodstock.workflow.queue;

/**
 * A process in a queue status report.
 */
public class BPExecuteStatus {

	private final String wfdName;
	private final String workflowId;

	public BPExecuteStatus(String wfdName, String workflowId) {
		this.wfdName = wfdName;
		this.workflowId = workflowId;
	}

	public String getWfdName() {
		return wfdName;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public String toString() {
		return wfdName + " (" + workflowId + ")";
	}

	/**
	 * Writes the list as XML: {@code <BPExecuteStatusList><BP wfdName=".." workflowId=".."/>...
	 * </BPExecuteStatusList>} (the form fromXMLStream reads).
	 */
	public static void toXMLStream(java.util.List<BPExecuteStatus> list, java.io.Writer w) throws java.io.IOException {
		w.write("<BPExecuteStatusList>");
		for (BPExecuteStatus s : list) {
			// escape turns & into an entity before the other characters, so the entities it adds
			// are not escaped again; a null name or id becomes an empty attribute.
			w.write("<BP wfdName=\"" + escape(s.wfdName) + "\" workflowId=\"" + escape(s.workflowId) + "\"/>");
		}
		w.write("</BPExecuteStatusList>");
	}

	/**
	 * Reads the lists that several nodes wrote with toXMLStream into one list, each process once
	 * (by workflow id).
	 */
	public static java.util.ArrayList<BPExecuteStatus> fromXMLStream(java.util.List<String> xmls) throws Exception {
		java.util.ArrayList<BPExecuteStatus> out = new java.util.ArrayList<BPExecuteStatus>();
		java.util.HashSet<String> seen = new java.util.HashSet<String>();
		javax.xml.parsers.DocumentBuilder db = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
		for (String xml : xmls) {
			// A null or blank string holds no document and would fail to parse, so it adds
			// nothing.
			if (xml == null || xml.trim().length() == 0)
				continue;
			org.w3c.dom.NodeList bps = db.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getElementsByTagName("BP");
			for (int i = 0; i < bps.getLength(); i++) {
				org.w3c.dom.Element e = (org.w3c.dom.Element) bps.item(i);
				if (seen.add(e.getAttribute("workflowId")))
					out.add(new BPExecuteStatus(e.getAttribute("wfdName"), e.getAttribute("workflowId")));
			}
		}
		return out;
	}

	private static String escape(String v) {
		if (v == null)
			return "";
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
