package com.obbenor.woodstock.translator.report;

/**
 * The SWIFT network error codes (a letter and a number, e.g. "T26", "D50", "C81") as translation
 * report codes: letter L and number n give 2000 + (L - 'A') * 1000 + n, and back.
 */
public final class SWIFTReportCodes {

	private static final int BASE = 2000;

	private SWIFTReportCodes() {
	}

	/**
	 * The report code of a SWIFT error code; 0 when it is none.
	 */
	public static short getTranslationErrorCode(String swiftErrorCode) {
		if (swiftErrorCode == null || swiftErrorCode.length() < 2) return 0;
		char letter = Character.toUpperCase(swiftErrorCode.charAt(0));
		if (letter < 'A' || letter > 'Z') return 0;
		int n;
		try {
			n = Integer.parseInt(swiftErrorCode.substring(1));
		} catch (NumberFormatException e) {
			return 0;
		}
		if (n < 0 || n > 999) return 0;
		return (short) (BASE + (letter - 'A') * 1000 + n);
	}

	/**
	 * The SWIFT error code of a report code; null when it is none.
	 */
	public static String getSWIFTErrorCode(short code) {
		int c = code - BASE;
		if (c < 0 || c >= 26 * 1000) return null;
		int n = c % 1000;
		return (char) ('A' + c / 1000) + (n < 10 ? "0" + n : Integer.toString(n));
	}
}
