package com.obbenor.woodstock.util.frame.jndi;

import com.obbenor.woodstock.util.frame.Manager;

import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.HashMap;
import java.util.Map;

/**
 * Looks up remote objects in the RMI registry of the engine JVM (host jnp_host, port
 * jnprmiport of the vendor set) and keeps what it found until the cache is cleared.
 */
public class JNDIService {

	private static final Map cache = new HashMap();

	/**
	 * The remote object bound under the name, on the default node.
	 */
	public static Remote lookupRMI(String name) throws RemoteException, NotBoundException {
		return lookupRMI(name, "default");
	}

	/**
	 * The remote object bound under the name on the node (all nodes of this instance share one
	 * registry).
	 */
	public static synchronized Remote lookupRMI(String name, String node) throws RemoteException, NotBoundException {
		String key = node + "/" + name;
		Remote r = (Remote) cache.get(key);
		if (r == null) {
			r = registry().lookup(name);
			cache.put(key, r);
		}
		return r;
	}

	/** Forgets what was found under the name on the node. */
	public static synchronized void clearJNDICache(String name, String node) {
		cache.remove(node + "/" + name);
	}

	/** Forgets what was found under the name on any node. */
	public static synchronized void clearOneJNDICache(String name) {
		cache.keySet().removeIf(k -> ((String) k).endsWith("/" + name));
	}

	/** Forgets everything found on the node, so that the next lookups go to the registry again. */
	public static synchronized void refreshPropertiesAndJndiContext(String node) {
		cache.keySet().removeIf(k -> ((String) k).startsWith(node + "/"));
	}

	/** Binds the remote object under the name, in place of whatever was bound there. */
	public static void rebindRMI(String name, Remote r) throws RemoteException {
		clearOneJNDICache(name);
		registry().rebind(name, r);
	}

	/** Unbinds the name from the registry. */
	public static void removeRMI(String name) throws RemoteException, NotBoundException {
		clearOneJNDICache(name);
		registry().unbind(name);
	}

	/** The names bound in the registry, sorted. */
	public static String[] listRMI() throws RemoteException {
		String[] names = registry().list();
		java.util.Arrays.sort(names);
		return names;
	}

	private static Registry registry() throws RemoteException {
		String host = Manager.getProperty("jnp_host");
		String port = Manager.getProperty("jnprmiport");
		return LocateRegistry.getRegistry(host == null ? "127.0.0.1" : host.trim(),
				port == null ? Registry.REGISTRY_PORT : Integer.parseInt(port.trim()));
	}
}
