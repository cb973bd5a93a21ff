package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The character sets of a map's string fields: a field whose picture names a syntax token may only
 * hold that token's characters. Each token is a list of chars and ranges ("A-Z0-9 ").
 */
public class SyntaxTokenTable {

	private final Map<String, boolean[]> tokens = new HashMap<String, boolean[]>();

	/**
	 * the number of tokens (short), then each: its name and its chars.
	 */
	public void loadFromStream(LEDataInputStream in) throws IOException {
		int n = in.readUnsignedShort();
		for (int i = 0; i < n; i++) {
			String name = DataObject.readString(in);
			tokens.put(name, parse(DataObject.readString(in)));
		}
	}

	private static boolean[] parse(String spec) {
		boolean[] allowed = new boolean[65536];
		for (int i = 0; i < spec.length(); i++) {
			char c = spec.charAt(i);
			if (i + 2 < spec.length() && spec.charAt(i + 1) == '-') {
				for (int x = c; x <= spec.charAt(i + 2); x++) allowed[x] = true;
				i += 2;
			} else {
				allowed[c] = true;
			}
		}
		return allowed;
	}

	/**
	 * True when the value holds only the characters of the token that the picture names; a picture
	 * that names no token allows any.
	 */
	public boolean checkString(String picture, String value) {
		if (picture == null || value == null) return true;
		boolean[] allowed = tokens.get(picture);
		if (allowed == null) return true;
		for (int i = 0; i < value.length(); i++) {
			if (!allowed[value.charAt(i)]) return false;
		}
		return true;
	}
}
