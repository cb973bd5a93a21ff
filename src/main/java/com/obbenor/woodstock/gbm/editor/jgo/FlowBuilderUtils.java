package com.obbenor.woodstock.gbm.editor.jgo;

import java.util.MissingResourceException;

/**
 * Helpers of the process editor.
 */
public class FlowBuilderUtils {

	/**
	 * The editor string for this key; the key itself when the bundle has none.
	 */
	public static String getRBString(String key) {
		try {
			return FlowBuilderMain.getResourceBundle().getString(key);
		} catch (MissingResourceException e) {
			Logger.getInstance().errorMessage("FlowBuilderUtils.getRBString: no resource " + key);
			return key;
		}
	}
}
