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

	/**
	 * Refreshes the node's database pool (every pool when pool is null): its settings are read anew
	 * (only maxsize and maxwait unless all) and its connections reopened; the names of the pools.
	 */
	public String[] refreshPools(String pool, boolean all) throws RemoteException;

	/**
	 * Whether the node's database takes a connection: under the pool's settings as they are now on
	 * disk (settings), else from the pool itself.
	 */
	public boolean testPool(String pool, boolean settings) throws RemoteException;

	/** The state of the node's named cache (every cache when null), as CacheManager writes it out. */
	public String dumpCache(String cacheName) throws RemoteException;

	/** Turns noting the holder of each database connection of the node on or off; the tracking info. */
	public String setJDBCTracking(boolean on) throws RemoteException;

	/** Whether tracking is on and the connections of the node held now, with their holders. */
	public String getJDBCTrackingInfo() throws RemoteException;

	/** The names of the node's loggers, sorted. */
	public String[] listLoggers() throws RemoteException;

	/** The node's database pools: size, maximum, requests and waits, one a line. */
	public String poolStatistics() throws RemoteException;

	/** The node's caches: entries, maximum, requests and hits, one a line. */
	public String cacheStatistics() throws RemoteException;

	/** The processes the node's engine is running a step of (only wfId's when it is not null). */
	public String getThreadData(String wfId) throws RemoteException;

	/** Pauses (block) or lets run again the node's work queue; what the queue is then. */
	public String blockQueue(String queue, boolean block) throws RemoteException;

	/** Stops every adapter running on the node; how many were stopped. */
	public String stopAllAdapters() throws RemoteException;

	/** Stops the node's adapters and pauses its work queues, so that no new step starts. */
	public String shutdown() throws RemoteException;

	/** Ends the node's JVM once the answer is sent. */
	public void stopJVM() throws RemoteException;

	/** Reads the service's definition anew from the node's services set; the outcome as text. */
	public String refreshSDI(String serviceName) throws RemoteException;

	/** The service's definition on the node as an SDI element; empty when the node has none. */
	public String serviceInfo(String serviceName) throws RemoteException;

	/**
	 * For each work queue of the node, by queue number (0 is no queue), the average wait (wait)
	 * or run time in ms of the processes it ran.
	 */
	public long[] queueStatistics(boolean wait) throws RemoteException;

	/**
	 * Drains the node's work queue (runs what waits, then holds it) or, execute, runs what waits
	 * on it for at most timeout seconds (when above 0); the queue's state then.
	 */
	public String drainQueue(String queue, boolean execute, long timeout) throws RemoteException;

	/** The state of the node's work queue (every queue when null): its name, or all the queue watcher shows (full). */
	public String queueInfo(String queue, boolean full) throws RemoteException;

	/** Stops the service's adapter and drops it from the node even when it did not report down. */
	public String completeShutdownAdapter(String serviceName) throws RemoteException;

	/** Forgets the activity of the node's engine registered under key. */
	public String deleteActivity(String key) throws RemoteException;

	/** When the user's UI sessions on the node started, as a SESSION_STARTS element. */
	public String activeUISessionStarts(String userName) throws RemoteException;

	/**
	 * The user's groups as a UserGroupList, authenticated when the node's single sign-on
	 * session of the token is the user's.
	 */
	public String userGroupList(String userName, String token) throws RemoteException;

	/** The node's caches in sum, as CacheManager.totals gives them. */
	public long[] cacheTotals(boolean histogram) throws RemoteException;

	/** The connections that the node's database pools hold. */
	public int connectionCount() throws RemoteException;

	/** What a soft stop of the node leaves running: adapters, queue states, processes. */
	public String softstopStatus() throws RemoteException;

	/**
	 * Sets the node's system overrides from the PROPERTY elements (name, value) of xml, when it
	 * is not null; the overrides as such elements.
	 */
	public String permNodeProperties(String xml) throws RemoteException;

	/** Sets the level, interval and location of the node's logger (the default one when null) for good. */
	public String setPermLogProperties(String logger, String level, String interval, String location) throws RemoteException;

	/** Resumes the processes that a shutdown of the system interrupted. */
	public String refreshInactiveWFs() throws RemoteException;

	/** Stops (terminates, when level is "terminate") the process. */
	public String stopThread(String wfId, String level) throws RemoteException;

	/**
	 * The processes of the adapter node's sessions (only wfId's when it is not null) that the
	 * node's engine runs now, as a BPExecuteStatusList.
	 */
	public String sessionBPs(String adapterNode, String wfId) throws RemoteException;

	/** Wakes the node's threads waiting for a lock. */
	public boolean lockNotifyAll() throws RemoteException;

	/** Puts the process first on the node's work queue where it waits; the outcome as text. */
	public String expediteWF(long workflowId) throws RemoteException;

	/** Writes the ops server's message to the node's log; the outcome as text. */
	public String message(int id, String text) throws RemoteException;
}
