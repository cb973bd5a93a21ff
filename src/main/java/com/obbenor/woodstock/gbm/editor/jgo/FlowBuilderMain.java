package com.obbenor.woodstock.gbm.editor.jgo;

import java.util.ResourceBundle;

/**
 * Stand-in for the main class of the graphical process editor (a host program, not part of this
 * build): only the editor's resource bundle, which its models read.
 */
public class FlowBuilderMain {

	/** The bundle com/obbenor/woodstock/gbm/editor/jgo/FlowBuilder*.properties. */
	public static final String BUNDLE_NAME = "com.obbenor.woodstock.gbm.editor.jgo.FlowBuilder";

	private static ResourceBundle sBundle;

	/**
	 * The editor's strings for the default locale, loaded on first call.
	 */
	public static synchronized ResourceBundle getResourceBundle() {
		if (sBundle == null) {
			sBundle = ResourceBundle.getBundle(BUNDLE_NAME);
		}
		return sBundle;
	}
}
