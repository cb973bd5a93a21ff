package com.obbenor.woodstock.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Prompts for a password on the console and reads it without echo (a line of standard input when
 * there is no console).
 */
public class PasswordField {

	public static String readPassword(String prompt) throws IOException {
		if (System.console() != null) {
			char[] pw = System.console().readPassword("%s", prompt);
			return pw == null ? "" : new String(pw);
		}
		System.out.print(prompt);
		System.out.flush();
		String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
		return line == null ? "" : line;
	}
}
