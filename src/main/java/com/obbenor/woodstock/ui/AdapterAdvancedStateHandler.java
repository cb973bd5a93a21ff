/*
 * Collects the reply into fields as SAX events arrive, so the getters hold the full result only
 * after the parse has finished. startElement records attributes and opens a text buffer for
 * MESSAGE and ERROR, characters fills that buffer, and endElement trims it into the message or
 * error and drops it. Fatal parse errors are logged and rethrown, which ends the parse.
 */
package com.obbenor.woodstock.ui;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the reply of the ops command GETADAPTERADVSTATE:
 * <pre>
 * &lt;ADAPTERADVSTATE&gt;
 *   &lt;AUDIT enabled="true"&gt;&lt;ENTRY time="ms or yyyy-mm-dd hh:mm:ss" status="..." runtimeState="..."/&gt;...&lt;/AUDIT&gt;
 *   &lt;ADAPTER stateless="false" failed="false" failTime="..."&gt;&lt;MESSAGE&gt;text&lt;/MESSAGE&gt;&lt;/ADAPTER&gt;
 *   &lt;ERROR&gt;text&lt;/ERROR&gt;
 * &lt;/ADAPTERADVSTATE&gt;
 * </pre>
 * No ADAPTER element: the adapter is not available on the node. Parse errors are logged.
 */
public class AdapterAdvancedStateHandler extends DefaultHandler {

	private boolean auditEnabled = false;
	private List<AdapterStateAuditEntry> entries = new ArrayList<AdapterStateAuditEntry>();
	private boolean adapterAvail = false;
	private boolean stateless = false;
	private boolean failed = false;
	private Timestamp failTime = null;
	private String message = null;
	private String error = null;
	private StringBuilder text = null;

	public void startElement(String uri, String localName, String qName, Attributes atts) {
		String n = name(localName, qName);
		if ("AUDIT".equals(n)) {
			// Only a case-insensitive "true" enables auditing; a missing attribute leaves it
			// false.
			auditEnabled = "true".equalsIgnoreCase(atts.getValue("enabled"));
		} else if ("ENTRY".equals(n)) {
			entries.add(new AdapterStateAuditEntry(time(atts.getValue("time")), atts.getValue("status"),
					atts.getValue("runtimeState")));
		} else if ("ADAPTER".equals(n)) {
			adapterAvail = true;
			stateless = "true".equalsIgnoreCase(atts.getValue("stateless"));
			failed = "true".equalsIgnoreCase(atts.getValue("failed"));
			failTime = time(atts.getValue("failTime"));
		} else if ("MESSAGE".equals(n) || "ERROR".equals(n)) {
			// Characters are kept only while this buffer exists, so text outside MESSAGE and ERROR
			// is dropped.
			text = new StringBuilder();
		}
	}

	public void characters(char[] ch, int start, int length) {
		if (text != null)
			text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {
		String n = name(localName, qName);
		if ("MESSAGE".equals(n) && text != null) {
			message = text.toString().trim();
			text = null;
		} else if ("ERROR".equals(n) && text != null) {
			error = text.toString().trim();
			BaseUIGlobals.logDebug("[AdapterAdvancedStateHandler] " + error);
			text = null;
		}
	}

	/**
	 * Recoverable errors are only logged, and the parse goes on.
	 */
	public void error(SAXParseException e) {
		BaseUIGlobals.out.logException("[AdapterAdvancedStateHandler] parse error", e);
	}

	public void fatalError(SAXParseException e) throws SAXParseException {
		BaseUIGlobals.out.logException("[AdapterAdvancedStateHandler] parse error", e);
		throw e;
	}

	/**
	 * Parsers that are not namespace-aware pass an empty localName, so the qualified name is used
	 * in that case.
	 */
	private static String name(String localName, String qName) {
		return localName != null && localName.length() > 0 ? localName : qName;
	}

	/**
	 * Tries milliseconds since the epoch first, so "1000" gives one second past the epoch, then
	 * the yyyy-mm-dd hh:mm:ss form of Timestamp.valueOf; blank or unparsable text gives null.
	 */
	private static Timestamp time(String v) {
		if (v == null || v.trim().length() == 0)
			return null;
		try {
			return new Timestamp(Long.parseLong(v.trim()));
		} catch (NumberFormatException e) {
			try {
				return Timestamp.valueOf(v.trim());
			} catch (IllegalArgumentException e2) {
				return null;
			}
		}
	}

	public boolean isAuditEnabled() {
		return auditEnabled;
	}

	public boolean hasAuditEntries() {
		return !entries.isEmpty();
	}

	public List<AdapterStateAuditEntry> getAuditEntries() {
		return entries;
	}

	/** Whether the node reported the adapter. */
	public boolean isAdapterAvail() {
		return adapterAvail;
	}

	public boolean isStateless() {
		return stateless;
	}

	public boolean hadFailure() {
		return failed;
	}

	public Timestamp getFailTime() {
		return failTime;
	}

	/**
	 * The message is trimmed, so a MESSAGE holding only white space counts as none.
	 */
	public boolean isMsgAvail() {
		return message != null && message.length() > 0;
	}

	public String getAdvancedStateMsg() {
		return message;
	}
}
