package com.obbenor.woodstock.translator.report;

/**
 * One named value of a report entry: the name is a report code, the value any object.
 */
public final class EntryInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final short infoName;
	private final Object infoValue;

	public EntryInfo(short infoName, Object infoValue) {
		this.infoName = infoName;
		this.infoValue = infoValue;
	}

	public short getInfoName() {
		return infoName;
	}

	public Object getInfoValue() {
		return infoValue;
	}
}
