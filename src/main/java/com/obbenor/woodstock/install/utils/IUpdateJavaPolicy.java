/*
 * Declares one operation that takes policy data, an OSObject and a Java home path, and returns a
 * boolean result.
 */
package com.obbenor.woodstock.install.utils;

import com.obbenor.woodstock.install.antinstaller.validate.utils.OSObject;

public interface IUpdateJavaPolicy {

	boolean updateJavaPolicy( String new_java_policy_data, 
		OSObject osObj,
		String current_java_home);

}
