package com.obbenor.woodstock.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * One HTTP GET and what came back: the status code, the body, and whether it failed.
 */
public class URL {

	/**
	 * 0 when the server answered 200, 1 when it answered otherwise or could not be reached.
	 */
	public int error = 0;
	/**
	 * The HTTP status code as text, null when no answer came.
	 */
	public String statusCode = null;
	/**
	 * The body of the answer (of an error answer too), null when there was none.
	 */
	public String resp_body = null;

	/**
	 * As fetch(url, 0): no timeout.
	 */
	public static URL fetch(String url) {
		return fetch(url, 0);
	}

	/**
	 * Gets the URL.
	 *
	 * @param timeout connect and read timeout in milliseconds, 0 for none
	 */
	public static URL fetch(String url, int timeout) {
		URL u = new URL();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new java.net.URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			int code = conn.getResponseCode();
			u.statusCode = String.valueOf(code);
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null)
				u.resp_body = read(in);
			if (code != HttpURLConnection.HTTP_OK)
				u.error = 1;
		} catch (IOException e) {
			u.error = 1;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return u;
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
