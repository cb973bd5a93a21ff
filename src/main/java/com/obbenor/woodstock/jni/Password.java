package com.obbenor.woodstock.jni;

import com.obbenor.security.util.SecurityUtil;

import java.io.IOException;

/**
 * Reads a password from the console without echoing it (the caller prints the prompt). Without a
 * console (input from a pipe) the next line of standard input is read.
 */
public class Password {

	public Password() {
	}

	/** The password typed, without the line end; "" at end of input. */
	public static String getPassword() throws IOException {
		if (System.console() != null) {
			char[] pw = System.console().readPassword();
			return pw == null ? "" : new String(pw);
		}
		String line = SecurityUtil.stdin().readLine();
		return line == null ? "" : line;
	}
}
