package com.obbenor.woodstock.translator.util;

/**
 * Constants of SWIFT messages.
 */
public final class SWIFTConstants {

	/** the line end of a SWIFT message */
	public static final String CRLF = "\r\n";

	private SWIFTConstants() {
	}
}
