package com.obbenor.woodstock.translator.report;

/**
 * The severities of a report entry.
 */
public final class ReportSeverity {

	public static final byte INFORMATIONAL = 1;
	public static final byte WARNING = 2;
	public static final byte ERROR = 3;

	private ReportSeverity() {
	}
}
