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

	/** Milliseconds since this JVM started. */
	public long uptime() throws RemoteException {
		return java.lang.management.ManagementFactory.getRuntimeMXBean().getUptime();
	}

	/** Free and total heap of this JVM, in bytes. */
	public long[] memoryStats() throws RemoteException {
		Runtime rt = Runtime.getRuntime();
		return new long[] { rt.freeMemory(), rt.totalMemory() };
	}

	/** The live threads of this JVM: name, id and state, one a line. */
	public String[] listThreads() throws RemoteException {
		java.util.Set<Thread> threads = Thread.getAllStackTraces().keySet();
		String[] out = new String[threads.size()];
		int i = 0;
		for (Thread t : threads) {
			out[i++] = t.getName() + " (id " + t.getId() + ", " + t.getState() + ")";
		}
		return out;
	}

	/** The stack of each live thread of this JVM. */
	public String getThreadData() throws RemoteException {
		StringBuilder sb = new StringBuilder();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			sb.append('"').append(t.getName()).append("\" id=").append(t.getId()).append(' ').append(t.getState()).append('\n');
			for (StackTraceElement el : e.getValue()) {
				sb.append("\tat ").append(el).append('\n');
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}
