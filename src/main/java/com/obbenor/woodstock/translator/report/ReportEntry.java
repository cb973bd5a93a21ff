package com.obbenor.woodstock.translator.report;

import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.util.LangService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * One entry of a translation report: severity, code, the section and syntax it was reported in, and
 * its named values in the order added.
 */
public final class ReportEntry implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final byte severity;
	private final boolean syntaxSpecific;
	private final short code;
	private byte section;
	private byte syntax = -1;
	private final List<EntryInfo> info = new ArrayList<EntryInfo>();

	public ReportEntry(byte severity, boolean syntaxSpecific, short code) {
		this.severity = severity;
		this.syntaxSpecific = syntaxSpecific;
		this.code = code;
	}

	public byte getSeverity() {
		return severity;
	}

	public short getCode() {
		return code;
	}

	public boolean isSyntaxSpecific() {
		return syntaxSpecific;
	}

	public byte getSection() {
		return section;
	}

	public void setSection(byte section) {
		this.section = section;
	}

	public byte getSyntax() {
		return syntax;
	}

	public void setSyntax(byte syntax) {
		this.syntax = syntax;
	}

	/**
	 * The text of the code from the host program's language bundle ("" without one).
	 */
	public String getMessage() {
		return LangService.getLangString("tx", code);
	}

	public void addInfo(short name, Object value) {
		info.add(new EntryInfo(name, value));
	}

	public void addInfo(short name, String value) {
		info.add(new EntryInfo(name, value));
	}

	public void addInfo(short name, int value) {
		info.add(new EntryInfo(name, Integer.valueOf(value)));
	}

	public void addInfo(short name, long value) {
		info.add(new EntryInfo(name, Long.valueOf(value)));
	}

	public void addInfo(short name, Date value) {
		info.add(new EntryInfo(name, value));
	}

	/**
	 * A location is kept as a copy, since the caller's index moves on.
	 */
	public void addInfo(short name, Index value) {
		info.add(new EntryInfo(name, value == null ? null : value.clone()));
	}

	public Iterator<EntryInfo> getInfo() {
		return info.iterator();
	}

	/**
	 * Severity, code, section and the named values, e.g. "3 100 (section 3) 10004=ITEM".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(severity).append(' ').append(code).append(" (section ").append(section).append(')');
		for (EntryInfo i : info) {
			sb.append(' ').append(i.getInfoName()).append('=').append(i.getInfoValue());
		}
		return sb.toString();
	}
}
