package com.obbenor.woodstock.profile.ie;

import com.obbenor.woodstock.interfaces.ui.ILangBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What happened to each resource of an export or import: one entry per message, with the
 * resource's label (type), its name, the action, a severity (INFO, Warning, ERROR) and the text.
 */
public class IEReport {

	private final String title;
	private final List<String[]> entries = new ArrayList<String[]>();
	private String importFileGISVersion;

	public IEReport(String title) {
		this.title = title;
	}

	/** Adds an entry. */
	public synchronized void message(String label, String name, String action, String severity, String text) {
		entries.add(new String[] { label, name, action, severity, text });
	}

	public void reportMessage(String label, String name, String action, String text) {
		message(label, name, action, "INFO", text);
	}

	public void reportExportError(String label, String name, String text) {
		message(label, name, "export", "ERROR", text);
	}

	public void reportLoadError(String label, String name, String text) {
		message(label, name, "load", "ERROR", text);
	}

	public void reportLoadWarning(String label, String name, String text) {
		message(label, name, "load", "Warning", text);
	}

	public void reportImportSuccess(String label, String name, String action) {
		message(label, name, action, "INFO", "Successfully imported.");
	}

	/** Whether an entry has severity ERROR. */
	public synchronized boolean hasErrors() {
		for (String[] e : entries) {
			if ("ERROR".equals(e[3])) {
				return true;
			}
		}
		return false;
	}

	/** The product version that the imported file was exported from, or null. */
	public String getImportFileGISVersion() {
		return importFileGISVersion;
	}

	public void setImportFileGISVersion(String version) {
		importFileGISVersion = version;
	}

	/** The report as text, one line per entry. */
	public synchronized String getAsDetailedString() {
		StringBuffer sb = new StringBuffer(title).append(" report").append(System.getProperty("line.separator"));
		for (String[] e : entries) {
			sb.append(e[3]).append(": ").append(e[0]).append(" '").append(e[1]).append("' ").append(e[2]).append(": ")
					.append(e[4]).append(System.getProperty("line.separator"));
		}
		return sb.toString();
	}

	/** The report as an HTML table, with English headings. */
	public String toDetailedHTMLString() {
		return toDetailedHTMLString(null);
	}

	/**
	 * The report as an HTML table; the headings come from lang (Label.IEReport*) when given.
	 */
	public synchronized String toDetailedHTMLString(ILangBean lang) {
		StringBuffer sb = new StringBuffer("<table border=1 cellpadding=3 cellspacing=0>");
		sb.append("<tr><th colspan=5>").append(html(label(lang, "Label.IEReportTitle", title))).append("</th></tr>");
		sb.append("<tr><th>").append(html(label(lang, "Label.IEReportType", "Type"))).append("</th><th>")
				.append(html(label(lang, "Label.IEReportName", "Name"))).append("</th><th>")
				.append(html(label(lang, "Label.IEReportAction", "Action"))).append("</th><th>")
				.append(html(label(lang, "Label.IEReportSeverity", "Severity"))).append("</th><th>")
				.append(html(label(lang, "Label.IEReportMessage", "Message"))).append("</th></tr>");
		for (String[] e : entries) {
			sb.append("<tr>");
			for (int i = 0; i < e.length; i++) {
				sb.append("<td>").append(html(e[i])).append("</td>");
			}
			sb.append("</tr>");
		}
		sb.append("</table>");
		return sb.toString();
	}

	private static String label(ILangBean lang, String key, String dflt) {
		String v = lang == null ? null : lang.getValue(key);
		return v == null || v.equals(key) ? dflt : v;
	}

	private static String html(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
