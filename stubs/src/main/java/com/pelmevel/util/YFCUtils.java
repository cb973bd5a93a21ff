// Stand-in for com.pelmevel.util.YFCUtils (not served by any registry): text checks.
package com.pelmevel.util;

public class YFCUtils {

	/**
	 * Whether the text holds at least one character that is neither a letter, a digit nor
	 * white space.
	 */
	public static boolean isSpecialCharacter(String s) {
		if (s == null)
			return false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c))
				return true;
		}
		return false;
	}
}
