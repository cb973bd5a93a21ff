package com.obbenor.woodstock.osgi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * The remote object of a running OSGi container, bound as OSGiManager_&lt;servername&gt; in the
 * node's registry; a call that answers proves the container up.
 */
public interface OSGiManagerRMI extends Remote {

	/**
	 * The JNDI settings of the system the container belongs to (the jndiService set).
	 */
	Properties systemJNDI() throws RemoteException;
}
