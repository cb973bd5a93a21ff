package com.obbenor.woodstock.ui;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * Streams a document body to the browser (one of these a session, attribute
 * DOCUMENT_STREAM_HANDLER).
 */
public class DocumentStreamUtil implements java.io.Serializable {

	/**
	 * Copies the stream to the response in pieces of bufSize bytes and closes the stream; what the
	 * response received is counted in the UI log. The mode names the caller ("custom": a document
	 * whose content type the caller has set).
	 */
	public long streamBinaryData(String mode, InputStream in, int bufSize, ServletOutputStream out,
			HttpServletResponse response) throws IOException {
		long total = 0;
		byte[] buf = new byte[bufSize > 0 ? bufSize : 8192];
		try {
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				total += n;
			}
			out.flush();
		} finally {
			in.close();
		}
		if (BaseUIGlobals.out.debug)
			BaseUIGlobals.out.logDebug("[DocumentStreamUtil] " + mode + ": " + total + " bytes sent");
		return total;
	}
}
