// Stand-in for com.pelmevel.ycp.core.PLTUserExitFactory (not served by any registry): makes the
// object a user-exit chain calls, a proxy of the given class wrapped around a new instance of the
// implementation named by the exit's ue.impl property.
package com.pelmevel.ycp.core;

import com.obbenor.woodstock.util.frame.log.LogService;
import com.pelmevel.ycp.core.ue.YCPUEDefaultImpl;

import java.util.Properties;

public class PLTUserExitFactory {

	private static final PLTUserExitFactory INSTANCE = new PLTUserExitFactory();

	public static PLTUserExitFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The proxy for one implementation of the interface, or null (logged) when the implementation
	 * or the proxy cannot be made.
	 */
	public Object getUserExit(String interfaceName, String proxyClass, Properties props) {
		String impl = props == null ? null : props.getProperty("ue.impl");
		if (impl == null) {
			LogService.logError("[PLTUserExitFactory] no implementation given for " + interfaceName);
			return null;
		}
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl == null)
				cl = PLTUserExitFactory.class.getClassLoader();
			Object actual = cl.loadClass(impl).getDeclaredConstructor().newInstance();
			if (proxyClass == null)
				return actual;
			Object proxy = cl.loadClass(proxyClass).getDeclaredConstructor().newInstance();
			((YCPUEDefaultImpl) proxy).init(actual, props);
			return proxy;
		} catch (Exception e) {
			LogService.logException("[PLTUserExitFactory] cannot make user exit " + impl + " for " + interfaceName, e);
			return null;
		}
	}
}
