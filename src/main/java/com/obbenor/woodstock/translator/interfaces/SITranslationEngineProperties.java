package com.obbenor.woodstock.translator.interfaces;

/**
 * The values of the engine's on/off properties (SIEngineProperty.*, StandardProperty.*).
 */
public final class SITranslationEngineProperties {

	private SITranslationEngineProperties() {
	}

	/**
	 * True for "true", "yes", "on", "y" or "1" (any case).
	 */
	public static boolean isSet(String value) {
		if (value == null) return false;
		String v = value.trim();
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on")
			|| v.equalsIgnoreCase("y") || v.equals("1");
	}
}
