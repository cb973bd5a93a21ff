package com.obbenor.woodstock.osgi;

import com.obbenor.woodstock.util.frame.Manager;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * The container's remote object, exported by OSGiStartup once the framework is up.
 */
public class OSGiManagerRMIImpl implements OSGiManagerRMI {

	@Override
	public Properties systemJNDI() throws RemoteException {
		Properties jndi = new Properties();
		Properties set = Manager.getProperties("jndiService");
		if (set != null) {
			jndi.putAll(set);
		}
		return jndi;
	}
}
