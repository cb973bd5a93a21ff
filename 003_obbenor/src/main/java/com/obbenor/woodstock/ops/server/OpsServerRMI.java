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

	/** The configured adapters of the node's services controller, sorted. */
	public String[] listAdapters() throws RemoteException;

	/** The adapters that run on the node. */
	public String[] listActiveAdapters() throws RemoteException;

	/** Starts the adapter of the service on the node; the outcome as text. */
	public String startAdapter(String serviceName) throws RemoteException;

	/** Stops the adapter of the service on the node; the outcome as text. */
	public String stopAdapter(String serviceName) throws RemoteException;

	/**
	 * The advanced state of the service's adapter on the node as an ADAPTER element (stateless,
	 * failed, its MESSAGE); empty when none runs there.
	 */
	public String adapterAdvState(String serviceName) throws RemoteException;

	/** Removes one entry of the node's named cache, so that it is loaded anew when next asked for. */
	public String removeCacheKey(String cacheName, String key) throws RemoteException;

	/** The state of the service's adapter on the node, -1 when none runs. */
	public int adapterStatus(String serviceName) throws RemoteException;

	/** The number of entries waiting in each work queue of the node, by queue number (0 is no queue). */
	public int[] queueDepths() throws RemoteException;

	/** The level of the node's logger, null when the node has no logger of that name. */
	public String getLoggerLevel(String logger) throws RemoteException;

	/** The file of the node's logger, null when the node has no logger of that name. */
	public String getLoggerFilename(String logger) throws RemoteException;

	/** Sets the level of the node's logger until the node stops; false when it has no such logger. */
	public boolean setLoggerLevel(String logger, String level) throws RemoteException;
}
