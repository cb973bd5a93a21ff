package com.obbenor.woodstock.profile.ie;

import com.obbenor.woodstock.util.frame.Manager;

/**
 * Settings shared by the importers and exporters.
 */
public class IEUtil {

	/** Trace the import and export steps on standard output (tp_import_export debug=true). */
	public static boolean debug = "true".equalsIgnoreCase(Manager.getProperty("tp_import_export", "debug", true));
}
