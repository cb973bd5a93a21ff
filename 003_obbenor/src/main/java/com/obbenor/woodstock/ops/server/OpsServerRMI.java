package com.obbenor.woodstock.ops.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote object of a node's ops server, bound in the node's RMI registry as
 * {@code OpsServer_<node>}: the ops server looks it up to see whether another node is alive, and
 * OpsProxy clears a cache on every node through it.
 */
public interface OpsServerRMI extends Remote {

	/** Clears the named cache of the node. */
	public String clearCache(String cacheName) throws RemoteException;

	/** Sets the root passphrase of the node; true once it is set. */
	public boolean setRootPassPhrase(String passPhrase) throws RemoteException;

	/** Tells the node the URL of the ops server that runs it. */
	public void setCentralOpsURL(String url) throws RemoteException;

	/** Milliseconds since the node's JVM started. */
	public long uptime() throws RemoteException;

	/** Free and total heap of the node's JVM, in bytes. */
	public long[] memoryStats() throws RemoteException;

	/** The names of the node's live threads, each with its id and state. */
	public String[] listThreads() throws RemoteException;

	/** The stack of each live thread of the node. */
	public String getThreadData() throws RemoteException;
}
