package com.obbenor.woodstock.profile.ie;

import java.util.Properties;

/**
 * The rules that export and import share about resource types.
 */
public class Import {

	/**
	 * Whether the resource type extends another one (resource.&lt;type&gt;.extends of the
	 * tp_import_export properties): it then goes along with the type it extends.
	 */
	public static boolean isExtension(Properties props, String resourceType) {
		return props != null && resourceType != null && props.getProperty("resource." + resourceType + ".extends") != null;
	}
}
