// Stand-in for com.pelmevel.yfc.util.YFCExtensionPointRegistry (not served by any registry):
// extensions named in property set "yfs" as extension.<point>.<n>=<class with a public no-arg
// constructor implementing Runnable>, run in order when the point is invoked.
package com.pelmevel.yfc.util;

import com.obbenor.woodstock.util.frame.Manager;

public class YFCExtensionPointRegistry {

	private static final YFCExtensionPointRegistry INSTANCE = new YFCExtensionPointRegistry();

	public static YFCExtensionPointRegistry getInstance() {
		return INSTANCE;
	}

	public void invokeExtensions(Object ctx, String point, String arg) {
		for (int i = 1;; i++) {
			String cls = Manager.getProperty("yfs", "extension." + point + "." + i);
			if (cls == null) {
				return;
			}
			try {
				((Runnable) Class.forName(cls.trim()).getDeclaredConstructor().newInstance()).run();
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
	}
}
