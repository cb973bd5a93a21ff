/*
 * Declares, as abstract methods, every operation that a node-type class must answer, so the ops
 * server can hold any node's handler as an Ops and call it the same way. Several names are
 * overloaded by argument count, so a reflective caller must match the parameter list as well as
 * the name. Most answers are text shown as they are; others are arrays, maps or booleans. The
 * static opsUrl is shared by every subclass; NoAppOps.register hands it to the node, so it must be
 * set before register runs.
 */
package com.obbenor.woodstock.ops;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The operations of one node type that the ops server calls for a node (OpsServer.run() directly,
 * issueParallelCommand by reflection on the object's class). The ops property set names the class
 * of each node: {@code <node>.classname}, with {@code <node>.servertype} and
 * {@code <node>.properties} (the node's properties, always holding "url"). The first argument of
 * each operation is the node's name.
 */
public abstract class Ops {

	/** URL of the ops server these objects belong to, set once it listens. */
	public static String opsUrl = null;

	/**
	 * NoAppOps refreshes the service definition on the node, then starts its adapter, and joins
	 * both answers with "; ".
	 */
	public abstract String addUpdateServer(String name, String arg1) throws Exception;
	/**
	 * NoAppOps drops arg2 and answers as the two-argument form.
	 */
	public abstract String addUpdateServer(String name, String arg1, String arg2) throws Exception;
	public abstract boolean backupServerCheck(String name) throws Exception;
	public abstract String blockQueue(String name, String arg1, String arg2) throws Exception;
	/**
	 * A null answer means the node is down, not that the call failed, so callers must check for
	 * null.
	 */
	public abstract String checkJNDI(String name) throws Exception;
	public abstract String clearCache(String name, String arg1) throws Exception;
	/**
	 * Here arg1, not name, is the node whose cached registry lookups are dropped; NoAppOps always
	 * answers true.
	 */
	public abstract boolean clearJNDICache(String name, String arg1) throws Exception;
	public abstract String completeShutdownAdapter(String name, String arg1) throws Exception;
	public abstract String deleteActivityData(String name, String arg1) throws Exception;
	public abstract String deleteLog(String name, String arg1) throws Exception;
	public abstract String disableJDBCTracking(String name) throws Exception;
	/**
	 * NoAppOps ignores arg2 and drains with no time limit (0).
	 */
	public abstract String drainQueue(String name, String arg1, String arg2) throws Exception;
	public abstract String dumpCache(String name) throws Exception;
	public abstract String dumpCache(String name, String arg1) throws Exception;
	public abstract String enableJDBCTracking(String name) throws Exception;
	/**
	 * In NoAppOps, arg2 is trimmed and parsed as seconds, so " 30 " gives 30; null or blank gives
	 * 0 (no limit), and other text throws NumberFormatException.
	 */
	public abstract String executeBPsOnQueue(String name, String arg1, String arg2) throws Exception;
	/**
	 * arg1 is the subsystem, arg2 the event name and arg3 the summary; NoAppOps adds the node name
	 * as an attribute and answers true.
	 */
	public abstract boolean fireAbnormalEvent(String name, String arg1, String arg2, String arg3) throws Exception;
	public abstract boolean fireNormalEvent(String name, String arg1, String arg2, String arg3) throws Exception;
	public abstract String getActiveUISessionStart(String name, String arg1) throws Exception;
	public abstract String getAdapterAdvStateMsg(String name, String arg1) throws Exception;
	public abstract Hashtable getAdapterProperties(String name, String arg1) throws Exception;
	public abstract String getAdapterStatus(String name) throws Exception;
	public abstract String getAdapterStatus(String name, String arg1) throws Exception;
	public abstract HashMap getAllNodesInfo(String name) throws Exception;
	public abstract int[] getAllQueueDepths(String name) throws Exception;
	public abstract String getBindings(String name, String arg1) throws Exception;
	public abstract int[] getCacheHistogram(String name) throws Exception;
	public abstract String getCacheStatistics(String name) throws Exception;
	public abstract String getConnectionSize(String name) throws Exception;
	/**
	 * NoAppOps answers three strings: uptime, "up" or "down", and extra XML. A node that is not
	 * ready gives {"0","down",""}, and arg4 "false" leaves out the thread count.
	 */
	public abstract String[] getConsolidatedStatus(String name, String arg1, String arg2, String arg3, String arg4, String arg5) throws Exception;
	public abstract long[] getCumulativeCacheStats(String name) throws Exception;
	public abstract ArrayList getDistinctScheduleNodes(String name) throws Exception;
	public abstract String getDrainQueueStatus(String name, String arg1) throws Exception;
	public abstract long[] getExecStatistics(String name) throws Exception;
	public abstract String getExecuteBPsOnQueueStatus(String name, String arg1) throws Exception;
	public abstract String getGISJVMStats(String name) throws Exception;
	public abstract String getInClientSessionBPs(String name, String arg1) throws Exception;
	public abstract String getJDBCTrackingInfo(String name) throws Exception;
	public abstract String getLog(String name) throws Exception;
	public abstract String getLog(String name, String arg1) throws Exception;
	public abstract String getLogData(String name) throws Exception;
	public abstract String getLoggerData(String name) throws Exception;
	public abstract String getLoggerFilename(String name, String arg1) throws Exception;
	public abstract String getLoggerLevel(String name, String arg1) throws Exception;
	public abstract String getPermNodeProperties(String name) throws Exception;
	public abstract String getPoolStatistics(String name) throws Exception;
	/**
	 * NoAppOps sums the per-queue depths of getAllQueueDepths, so {3, 0, 2} gives 5.
	 */
	public abstract int getQueueDepth(String name) throws Exception;
	public abstract String getQueueWatcherInfo(String name, String arg1) throws Exception;
	public abstract String getSDIInfo(String name, String arg1) throws Exception;
	public abstract String getServerInfo(String name) throws Exception;
	/**
	 * In NoAppOps, any failure reaching the node gives "<name> (<arg1>): down" rather than an
	 * exception, and the cached lookup is dropped.
	 */
	public abstract String getServerStatus(String name, String arg1) throws Exception;
	public abstract String getServiceInfo(String name, String arg1) throws Exception;
	public abstract String getSoftstopStatus(String name) throws Exception;
	public abstract String getSystemTime(String name) throws Exception;
	public abstract String getThreadData(String name) throws Exception;
	public abstract String getThreadData(String name, String wfId) throws Exception;
	public abstract String getTransportSessionBPs(String name, String arg1, String arg2) throws Exception;
	public abstract String getTuningParams(String name) throws Exception;
	public abstract String getUserGroupList(String name, String arg1, String arg2) throws Exception;
	public abstract String getWFThread(String name) throws Exception;
	public abstract String getWFThread(String name, String wfId) throws Exception;
	public abstract long[] getWaitStatistics(String name) throws Exception;
	public abstract String hardStop(String name) throws Exception;
	/**
	 * NoAppOps treats any exception from the node's uptime call as not ready and drops the cached
	 * lookup, so the next call looks the node up again.
	 */
	public abstract boolean isReady(String name) throws Exception;
	public abstract String[] listActiveAdapters(String name) throws Exception;
	public abstract String[] listAdapters(String name) throws Exception;
	/**
	 * NoAppOps sets the row limit from arg1.intValue(), so arg1 must not be null; under JDBC a
	 * limit of 0 means no limit.
	 */
	public abstract String listInMemLocks(String name, Long arg1) throws Exception;
	public abstract String[] listLoggers(String name) throws Exception;
	public abstract String[] listLogs(String name) throws Exception;
	/**
	 * This operation declares no checked exception; NoAppOps answers with a "not available"
	 * message.
	 */
	public abstract String listPerimeterClients(String name, String arg1, String arg2);
	/**
	 * NoAppOps lists the keys of the table last passed to setProperties, so it is empty until that
	 * call.
	 */
	public abstract Enumeration listServers() throws Exception;
	public abstract Enumeration listServers(String name) throws Exception;
	public abstract String[] listThreads(String name) throws Exception;
	public abstract String lmRefresh(String name) throws Exception;
	/**
	 * arg1 is the node whose token may be taken over; the answer is false when any other node
	 * still holds it.
	 */
	public abstract boolean lockAndAcquireToken(String name, OpsNodeInfo arg1) throws Exception;
	public abstract boolean lockNotifyAll(String name) throws Exception;
	public abstract String markNodeAvailable(String name) throws Exception;
	public abstract String markNodeUnavailable(String name) throws Exception;
	public abstract long[] memoryStats(String name) throws Exception;
	/**
	 * This operation declares no checked exception; in NoAppOps a node that does not answer gives
	 * null.
	 */
	public abstract String ping(String name);
	public abstract boolean postTestRefreshPool(String name, String arg1) throws Exception;
	public abstract boolean preTestRefreshPool(String name, String arg1) throws Exception;
	public abstract String prepareStopAllAdapters(String name) throws Exception;
	public abstract String refreshCache(String name, String arg1) throws Exception;
	public abstract String refreshCache(String name, String arg1, String arg2) throws Exception;
	public abstract String refreshCache(String name, String arg1, String arg2, String arg3) throws Exception;
	public abstract String refreshInactiveWFs(String name) throws Exception;
	public abstract String refreshNameSpaces(String name) throws Exception;
	public abstract boolean refreshPool(String name, String arg1) throws Exception;
	public abstract String refreshSDI(String name, String arg1) throws Exception;
	public abstract String refreshServer(String name, String arg1) throws Exception;
	/**
	 * NoAppOps passes the static opsUrl to the node and reports a failure as text starting
	 * "error:".
	 */
	public abstract String register(String name, boolean arg1);
	public abstract boolean releaseLock(String name, String arg1) throws Exception;
	/**
	 * arg2 "-1" releases all locks of node arg1; any other value is parsed as an integer and
	 * matched against CLEAR_ON_STARTUP, so non-numeric text throws. The answer is true only when a
	 * row was deleted.
	 */
	public abstract boolean releaseLock(String name, String arg1, String arg2) throws Exception;
	public abstract String removeCache(String name, String arg1) throws Exception;
	public abstract String removeCache(String name, String arg1, String arg2) throws Exception;
	public abstract void requestPerimeterDump(String name, String arg1);
	public abstract String setJDBCTracking(String name, String arg1) throws Exception;
	public abstract void setLoggerLevel(String name, String arg1, String arg2) throws Exception;
	/**
	 * NoAppOps reads only the keys of arg1 as node names; the values are not used.
	 */
	public abstract boolean setNodeStatus(String name, Hashtable arg1) throws Exception;
	public abstract boolean setPerimeterClientStatus(String name, String arg1, String arg2, String arg3);
	public abstract String setPermLogProperties(String name, String arg1, String arg2, String arg3, String arg4) throws Exception;
	public abstract String setPermNodeProperties(String name, String arg1) throws Exception;
	/**
	 * NoAppOps keeps the given table itself as its node table; log folders and listServers depend
	 * on it.
	 */
	public abstract void setProperties(Hashtable arg0) throws Exception;
	public abstract boolean setRootPassPhrase(String name, String arg1) throws Exception;
	public abstract String setTuningParams(String name, String arg1) throws Exception;
	/**
	 * NoAppOps keeps the node's remote object here so that a later stopJVM can still reach the
	 * node after it is unbound; call shutdown before stopJVM.
	 */
	public abstract String shutdown(String name, boolean arg1) throws Exception;
	/**
	 * NoAppOps forwards only arg5 to shutdown.
	 */
	public abstract String shutdownAppServer(String name, String arg1, String arg2, String arg3, String arg4, boolean arg5) throws Exception;
	public abstract String shutdownServer(String name, String arg1) throws Exception;
	public abstract void start(String name) throws Exception;
	public abstract String startAdapter(String name, String arg1) throws Exception;
	/**
	 * NoAppOps sets every STOPPED schedule to ACTIVE, whichever node is named, and reports the
	 * count.
	 */
	public abstract String startSchedules(String name) throws Exception;
	public abstract String startSchedulesOnFailOver(String name, String arg1) throws Exception;
	public abstract String startupServer(String name, String arg1) throws Exception;
	/**
	 * This operation declares no checked exception; NoAppOps logs a failure instead of throwing.
	 */
	public abstract void stop(String name);
	public abstract void stop(String name, boolean arg1) throws Exception;
	public abstract String stopAdapter(String name, String arg1) throws Exception;
	public abstract String stopAllAdapters(String name, String arg1) throws Exception;
	/**
	 * NoAppOps uses and removes the object kept by shutdown, else looks the node up anew.
	 */
	public abstract void stopJVM(String name) throws Exception;
	public abstract String stopResourceMonitor(String name) throws Exception;
	/**
	 * NoAppOps ignores arg1 and sets every ACTIVE schedule to STOPPED.
	 */
	public abstract String stopScheduler(String name, String arg1) throws Exception;
	public abstract String stopThread(String name, String arg1, String arg2) throws Exception;
	public abstract String unblockQueue(String name, String arg1) throws Exception;
	public abstract String updateJDBC(String name) throws Exception;
	public abstract String updateMaxPoolSize(String name) throws Exception;
	/**
	 * The row is chosen by arg1.nodeName, not name; the answer is false when no row matched.
	 */
	public abstract boolean updateOpsNodeInfo(String name, OpsNodeInfo arg1) throws Exception;
	public abstract String updateServer(String name, String arg1, String arg2) throws Exception;
	/**
	 * The value is in milliseconds, as NoAppOps.ping shows it.
	 */
	public abstract long uptime(String name) throws Exception;
}
