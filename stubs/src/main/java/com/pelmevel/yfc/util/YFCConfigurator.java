// Stand-in for com.pelmevel.yfc.util.YFCConfigurator (not served by any registry): the settings
// of the cache framework, read from the program's property set "yfs".
package com.pelmevel.yfc.util;

import com.obbenor.woodstock.util.frame.Manager;

public class YFCConfigurator {

	private static final YFCConfigurator INSTANCE = new YFCConfigurator();

	public static YFCConfigurator getInstance() {
		return INSTANCE;
	}

	public String getProperty(String name, String defaultVal) {
		String v = Manager.getProperty("yfs", name);
		return v == null ? defaultVal : v;
	}
}
