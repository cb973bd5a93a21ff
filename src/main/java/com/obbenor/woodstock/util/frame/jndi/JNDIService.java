package com.obbenor.woodstock.util.frame.jndi;

import com.obbenor.woodstock.util.frame.Manager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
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
	 * registry). A call that cannot reach the object found (its JVM was restarted) drops it and is
	 * made once more on the object looked up again.
	 */
	public static Remote lookupRMI(final String name, final String node) throws RemoteException, NotBoundException {
		final Remote r = cached(name, node);
		return (Remote) Proxy.newProxyInstance(r.getClass().getClassLoader(), r.getClass().getInterfaces(), new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				try {
					return m.invoke(r, args);
				} catch (InvocationTargetException e) {
					Throwable t = e.getCause();
					if (!(t instanceof ConnectException || t instanceof ConnectIOException || t instanceof NoSuchObjectException))
						throw t;
					clearJNDICache(name, node);
				}
				try {
					return m.invoke(cached(name, node), args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	private static synchronized Remote cached(String name, String node) throws RemoteException, NotBoundException {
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
