package com.obbenor.woodstock.ops.server;

import com.obbenor.security.util.SecurityUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.cache.CacheManager;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

/**
 * The ops object of the engine/web JVM, started by NoAppServer through SIStartup("ops", ...): it
 * makes the node's OpsServerRMIImpl and binds itself as {@code OpsServer_<servername>} in the
 * node's registry, where the ops server hands it the root passphrase and its own URL, and clears
 * the node's caches.
 */
public class OpsServerRMINoApp implements OpsServerRMI {

	private OpsServerRMIImpl impl = null;

	public String startup(String name, Hashtable args) throws Exception {
		impl = new OpsServerRMIImpl();
		String rmiName = "OpsServer_" + Manager.getProperty("servername");
		JNDIService.rebindRMI(rmiName, UnicastRemoteObject.exportObject(this, 0));
		return "Bound " + rmiName;
	}

	/** Empties the named cache of this JVM. */
	public String clearCache(String cacheName) throws RemoteException {
		CacheManager.remove(cacheName, null);
		return "Cleared cache " + cacheName;
	}

	/** Sets the root passphrase of this JVM; true once it is set. */
	public boolean setRootPassPhrase(String passPhrase) throws RemoteException {
		if (passPhrase == null) {
			return false;
		}
		try {
			SecurityUtil.setPassphrase(passPhrase.getBytes("US-ASCII"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RemoteException("setRootPassPhrase", e);
		}
		return true;
	}

	/** Sets the URL of the ops server that runs this node. */
	public void setCentralOpsURL(String url) throws RemoteException {
		impl.setCentralOpsURL(url);
	}
}
