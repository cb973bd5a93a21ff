package com.obbenor.woodstock.ops.noapp;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import com.obbenor.security.lc.Feature;
import com.obbenor.security.lc.LM;
import com.obbenor.woodstock.event.Event;
import com.obbenor.woodstock.event.EventProcessor;
import com.obbenor.woodstock.event.ExceptionLevel;
import com.obbenor.woodstock.ops.AppServerOps;
import com.obbenor.woodstock.ops.OpsNodeInfo;
import com.obbenor.woodstock.ops.server.OpsServer;
import com.obbenor.woodstock.ops.server.OpsServerRMI;
import com.obbenor.woodstock.services.SII;
import com.obbenor.woodstock.services.adapterutil.IAdapterHelper;
import com.obbenor.woodstock.tuning.TuningPropertyManager;
import com.obbenor.woodstock.util.URL;
import com.obbenor.woodstock.util.Util;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.workflow.ControllerWorkFlow;
import com.obbenor.woodstock.workflow.engine.ASIWorkFlowEngineRMI;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * The operations of a NoAppServer node (the engine/web JVM), named in the ops property set by
 * {@code <node>.classname}. What the node's JVM holds (uptime, memory, threads, caches, the root
 * passphrase, adapters, work queues, loggers, pools, activities, UI sessions, system overrides)
 * is asked of the node's ops object ({@code OpsServer_<node>} in the RMI registry,
 * OpsServerRMINoApp); a "server" of the node is a service's adapter. Logs are read from the
 * node's {@code log_directory} (from the node's properties, else the vendor set's), the time
 * from this machine's clock. The cluster's rows (OPS_NODE_INFO: status, token), locks (LOCKS)
 * and schedules (SCHEDULE) are kept in the database, events go to the EventProcessor, tuning
 * properties to TUNING_PROPERTIES by node; start runs the node's JVM. The licence refresh reads
 * the installed licence sets through lc.LM; the perimeter operations (an outside server's) are
 * refused with "not available on this node".
 */
public class NoAppOps extends AppServerOps {

	private static final String RMI_PREFIX = "OpsServer_";

	/** The node properties by node name, as the ops server hands them over. */
	private Hashtable nodes = new Hashtable();

	/** The ops objects of the nodes being shut down, kept for the stop that follows. */
	private Hashtable stopping = new Hashtable();

	/** The node's ops object, looked up in the registry. */
	private OpsServerRMI node(String name) throws Exception {
		return (OpsServerRMI) JNDIService.lookupRMI(RMI_PREFIX + name, name);
	}

	/** The node's log folder. */
	private String logDirectory(String name) {
		Properties p = name == null ? null : (Properties) nodes.get(name);
		String dir = p == null ? null : p.getProperty("log_directory");
		return dir != null ? dir : Manager.getProperty("log_directory");
	}

	/** The answer to an operation that this node type does not offer. */
	private static String notAvailable(String name, String op) {
		return "Operation " + op + " is not available on this node" + (name == null ? "" : " (" + name + ")");
	}

	/** Reads the definition of service (server) arg1 anew on the node and starts its adapter. */
	public String addUpdateServer(String name, String arg1) throws Exception {
		String sdi = node(name).refreshSDI(arg1);
		return sdi + "; " + node(name).startAdapter(arg1);
	}

	/** As addUpdateServer(name, arg1): the node's services are not kept by organisation (arg2). */
	public String addUpdateServer(String name, String arg1, String arg2) throws Exception {
		return addUpdateServer(name, arg1);
	}

	public boolean backupServerCheck(String name) throws Exception {
		return isReady(name);
	}

	public String blockQueue(String name, String arg1, String arg2) throws Exception {
		return node(name).blockQueue(arg1, true);
	}

	/** "up" when the registry answers with the node's ops object bound; null (down) otherwise. */
	public String checkJNDI(String name) throws Exception {
		try {
			return Arrays.asList(JNDIService.listRMI()).contains(RMI_PREFIX + name) ? "up" : null;
		} catch (java.rmi.RemoteException e) {
			return null;
		}
	}

	public String clearCache(String name, String arg1) throws Exception {
		return node(name).clearCache(arg1);
	}

	/** Forgets the ops object and the engine found for node arg1, so the next call looks them up again. */
	public boolean clearJNDICache(String name, String arg1) throws Exception {
		JNDIService.clearJNDICache(RMI_PREFIX + arg1, arg1);
		JNDIService.clearJNDICache("WorkFlowEngineRMI", arg1);
		return true;
	}

	public String completeShutdownAdapter(String name, String arg1) throws Exception {
		return node(name).completeShutdownAdapter(arg1);
	}

	/** Forgets the activity arg1 (its key) of the node's engine. */
	public String deleteActivityData(String name, String arg1) throws Exception {
		return node(name).deleteActivity(arg1);
	}

	public String deleteLog(String name, String arg1) throws Exception {
		String dir = logDirectory(name);
		File f = new File(arg1);
		if (!f.isAbsolute())
			f = new File(dir, arg1);
		f = f.getCanonicalFile();
		if (!f.getPath().startsWith(new File(dir).getCanonicalPath() + File.separator))
			return "Not a file of the log directory: " + arg1;
		return f.delete() ? "Deleted " + arg1 : "Could not delete " + arg1;
	}

	/** Turns off noting the holder of each database connection on the node. */
	public String disableJDBCTracking(String name) throws Exception {
		return node(name).setJDBCTracking(false);
	}

	/** Runs what waits on the node's work queue arg1, then holds it (drained). */
	public String drainQueue(String name, String arg1, String arg2) throws Exception {
		return node(name).drainQueue(arg1, false, 0);
	}

	/** The state of every cache of the node. */
	public String dumpCache(String name) throws Exception {
		return node(name).dumpCache(null);
	}

	/** The state of the node's cache arg1. */
	public String dumpCache(String name, String arg1) throws Exception {
		return node(name).dumpCache(arg1);
	}

	/** Turns on noting the holder of each database connection on the node. */
	public String enableJDBCTracking(String name) throws Exception {
		return node(name).setJDBCTracking(true);
	}

	/** Runs what waits on the node's work queue arg1 for at most arg2 seconds (all when none), then holds it. */
	public String executeBPsOnQueue(String name, String arg1, String arg2) throws Exception {
		return node(name).drainQueue(arg1, true, arg2 == null || arg2.trim().length() == 0 ? 0 : Long.parseLong(arg2.trim()));
	}

	/** Fires the event (subsystem arg1, name arg2, summary arg3) at ABNORMAL level. */
	public boolean fireAbnormalEvent(String name, String arg1, String arg2, String arg3) throws Exception {
		return fireEvent(name, arg1, arg2, arg3, ExceptionLevel.ABNORMAL);
	}

	/** Fires the event (subsystem arg1, name arg2, summary arg3) at NORMAL level. */
	public boolean fireNormalEvent(String name, String arg1, String arg2, String arg3) throws Exception {
		return fireEvent(name, arg1, arg2, arg3, ExceptionLevel.NORMAL);
	}

	private boolean fireEvent(String name, String subsystem, String eventName, String summary, ExceptionLevel level) throws Exception {
		HashMap attrs = new HashMap();
		attrs.put("node", name);
		attrs.put("summary", summary);
		EventProcessor.getProcessor().fireEvent(Event.createEvent(false, "SystemMonitoring", subsystem, eventName,
				System.currentTimeMillis(), level, attrs));
		return true;
	}

	public String getActiveUISessionStart(String name, String arg1) throws Exception {
		return node(name).activeUISessionStarts(arg1);
	}

	public String getAdapterAdvStateMsg(String name, String arg1) throws Exception {
		return node(name).adapterAdvState(arg1);
	}

	/** The parameters of service arg1. */
	public Hashtable getAdapterProperties(String name, String arg1) throws Exception {
		SII sii = SII.get(arg1, false);
		Hashtable h = new Hashtable();
		if (sii != null)
			h.putAll(sii.getParms());
		return h;
	}

	/** An SII element (NAME, DEF_NAME, OPERATIONAL_STATUS) for each adapter of the node. */
	public String getAdapterStatus(String name) throws Exception {
		String[] adps = node(name).listAdapters();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < adps.length; i++)
			sb.append(getAdapterStatus(name, adps[i]));
		return sb.toString();
	}

	/**
	 * The SII element of service arg1 (NAME, DEF_NAME, OPERATIONAL_STATUS: the state of its adapter on
	 * the node, -1 when none runs).
	 */
	public String getAdapterStatus(String name, String arg1) throws Exception {
		SII sii = SII.get(arg1, false);
		return "<SII NAME=\"" + xml(arg1) + "\" DEF_NAME=\"" + xml(sii == null ? "" : sii.getDefName())
				+ "\" OPERATIONAL_STATUS=\"" + node(name).adapterStatus(arg1) + "\"/>\n";
	}

	private static String xml(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public HashMap getAllNodesInfo(String name) throws Exception {
		return OpsServer.getAllNodesInfo();
	}

	/** The entries waiting in each work queue of the node, by queue number. */
	public int[] getAllQueueDepths(String name) throws Exception {
		return node(name).queueDepths();
	}

	/** The names bound in the registry that the node's objects are bound in, one a line. */
	public String getBindings(String name, String arg1) throws Exception {
		StringBuffer sb = new StringBuffer();
		String[] names = JNDIService.listRMI();
		for (int i = 0; i < names.length; i++)
			sb.append(names[i]).append('\n');
		return sb.toString();
	}

	/** The entries of the node's caches by size. */
	public int[] getCacheHistogram(String name) throws Exception {
		long[] t = node(name).cacheTotals(true);
		int[] h = new int[t.length];
		for (int i = 0; i < t.length; i++)
			h[i] = (int) t[i];
		return h;
	}

	public String getCacheStatistics(String name) throws Exception {
		return node(name).cacheStatistics();
	}

	/** The connections the node's database pools hold. */
	public String getConnectionSize(String name) throws Exception {
		return name + ": " + node(name).connectionCount() + "\n";
	}

	/** The node's uptime, up or down, and its memory (and thread count unless arg4 is false) as elements. */
	public String[] getConsolidatedStatus(String name, String arg1, String arg2, String arg3, String arg4, String arg5) throws Exception {
		if (!isReady(name))
			return new String[] { "0", "down", "" };
		long[] m = node(name).memoryStats();
		String more = "     <memory free=\"" + m[0] + "\" total=\"" + m[1] + "\"/>\n";
		if (!"false".equalsIgnoreCase(arg4))
			more += "     <threads>" + node(name).listThreads().length + "</threads>\n";
		return new String[] { String.valueOf(node(name).uptime()), "up", more };
	}

	public long[] getCumulativeCacheStats(String name) throws Exception {
		return node(name).cacheTotals(false);
	}

	/**
	 * The nodes that schedules are bound to, whose schedules move when the node fails: a SCHEDULE
	 * row names no node, so there are none.
	 */
	public ArrayList getDistinctScheduleNodes(String name) throws Exception {
		return new ArrayList();
	}

	public String getDrainQueueStatus(String name, String arg1) throws Exception {
		return node(name).queueInfo(arg1, false);
	}

	/** The average run time of a process on each work queue of the node. */
	public long[] getExecStatistics(String name) throws Exception {
		return node(name).queueStatistics(false);
	}

	public String getExecuteBPsOnQueueStatus(String name, String arg1) throws Exception {
		return node(name).queueInfo(arg1, false);
	}

	public String getGISJVMStats(String name) throws Exception {
		long[] m = node(name).memoryStats();
		return "uptime=" + node(name).uptime() + " freeMemory=" + m[0] + " totalMemory=" + m[1];
	}

	public String getInClientSessionBPs(String name, String arg1) throws Exception {
		return node(name).sessionBPs(arg1, null);
	}

	/** Whether tracking is on and the node's connections held now, with their holders. */
	public String getJDBCTrackingInfo(String name) throws Exception {
		return node(name).getJDBCTrackingInfo();
	}

	/** The node's own log: the file of the default logger (logService set) in its log folder. */
	public String getLog(String name) throws Exception {
		return getLog(name, Manager.getProperty("logService", Manager.getProperty("logService", "defaultlog") + ".logfilename"));
	}

	public String getLog(String name, String arg1) throws Exception {
		return Util.getLogFile(arg1, logDirectory(name), -1);
	}

	/** Each file of the node's log folder with its size and time. */
	public String getLogData(String name) throws Exception {
		String[] files = listLogs(name);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < files.length; i++) {
			File f = new File(logDirectory(name), files[i]);
			sb.append("<LOG name=\"").append(xml(files[i])).append("\" size=\"").append(f.length()).append("\" modified=\"")
					.append(new Timestamp(f.lastModified())).append("\"/>\n");
		}
		return sb.toString();
	}

	/** Each logger of the node with its level and file, one a line. */
	public String getLoggerData(String name) throws Exception {
		OpsServerRMI n = node(name);
		String[] loggers = n.listLoggers();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < loggers.length; i++)
			sb.append(loggers[i]).append(' ').append(n.getLoggerLevel(loggers[i])).append(' ').append(n.getLoggerFilename(loggers[i])).append('\n');
		return sb.toString();
	}

	public String getLoggerFilename(String name, String arg1) throws Exception {
		return node(name).getLoggerFilename(arg1);
	}

	public String getLoggerLevel(String name, String arg1) throws Exception {
		return node(name).getLoggerLevel(arg1);
	}

	public String getPermNodeProperties(String name) throws Exception {
		return node(name).permNodeProperties(null);
	}

	public String getPoolStatistics(String name) throws Exception {
		return node(name).poolStatistics();
	}

	/** The entries waiting in all work queues of the node. */
	public int getQueueDepth(String name) throws Exception {
		int[] d = node(name).queueDepths();
		int sum = 0;
		for (int i = 0; i < d.length; i++)
			sum += d[i];
		return sum;
	}

	public String getQueueWatcherInfo(String name, String arg1) throws Exception {
		return node(name).queueInfo(arg1, true);
	}

	public String getSDIInfo(String name, String arg1) throws Exception {
		return node(name).serviceInfo(arg1);
	}

	/** The node's row of OPS_NODE_INFO and whether it answers, as a SERVERINFO element. */
	public String getServerInfo(String name) throws Exception {
		HashMap rows = OpsServer.getAllNodesInfo();
		OpsNodeInfo ni = rows == null ? null : (OpsNodeInfo) rows.get(name);
		StringBuffer sb = new StringBuffer("<SERVERINFO name=\"" + xml(name) + "\" up=\"" + isReady(name) + "\"");
		if (ni != null)
			sb.append(" status=\"").append(xml(ni.extendedStatus)).append("\" opsURL=\"").append(xml(ni.opsURL)).append("\" token=\"")
					.append(ni.token).append("\" heartbeat=\"").append(new Timestamp(ni.heartbeatTimestamp)).append('"');
		return sb.append("/>\n").toString();
	}

	/**
	 * The state of server arg1 of the node, a service's adapter: the name of its status, "stopped"
	 * when no adapter of it runs, and so when the node has no adapter of that name.
	 */
	public String getServerStatus(String name, String arg1) throws Exception {
		try {
			if (!Arrays.asList(node(name).listAdapters()).contains(arg1))
				return name + " (" + arg1 + "): no adapter of that name";
			int status = node(name).adapterStatus(arg1);
			return name + " (" + arg1 + "): " + (status == -1 ? "stopped" : IAdapterHelper.getStringForStatus(status));
		} catch (Exception e) {
			JNDIService.clearJNDICache(RMI_PREFIX + name, name);
			return name + " (" + arg1 + "): down";
		}
	}

	public String getServiceInfo(String name, String arg1) throws Exception {
		return node(name).serviceInfo(arg1);
	}

	public String getSoftstopStatus(String name) throws Exception {
		return node(name).softstopStatus();
	}

	public String getSystemTime(String name) throws Exception {
		return new Timestamp(System.currentTimeMillis()).toString();
	}

	public String getThreadData(String name) throws Exception {
		return node(name).getThreadData();
	}

	public String getThreadData(String name, String wfId) throws Exception {
		return node(name).getThreadData(wfId);
	}

	public String getTransportSessionBPs(String name, String arg1, String arg2) throws Exception {
		return node(name).sessionBPs(arg2, arg1);
	}

	/** The node's tuning properties (TUNING_PROPERTIES) as a TUNINGPARAMS element, one PARAM each. */
	public String getTuningParams(String name) throws Exception {
		Properties p = TuningPropertyManager.getInstance().getTuningProperties(name);
		StringBuffer sb = new StringBuffer("<TUNINGPARAMS servername=\"" + xml(name) + "\">\n");
		for (Object k : new java.util.TreeSet(p.keySet()))
			sb.append("<PARAM name=\"").append(xml((String) k)).append("\" value=\"").append(xml(p.getProperty((String) k))).append("\"/>\n");
		return sb.append("</TUNINGPARAMS>\n").toString();
	}

	public String getUserGroupList(String name, String arg1, String arg2) throws Exception {
		return node(name).userGroupList(arg1, arg2);
	}

	public String getWFThread(String name) throws Exception {
		return node(name).getThreadData(null);
	}

	public String getWFThread(String name, String wfId) throws Exception {
		return node(name).getThreadData(wfId);
	}

	/** The average wait of a process on each work queue of the node. */
	public long[] getWaitStatistics(String name) throws Exception {
		return node(name).queueStatistics(true);
	}

	/** Ends the node's JVM at once, its adapters and queues as they are. */
	public String hardStop(String name) throws Exception {
		stopJVM(name);
		return "Stopping " + name;
	}

	public boolean isReady(String name) throws Exception {
		try {
			node(name).uptime();
			return true;
		} catch (Exception e) {
			JNDIService.clearJNDICache(RMI_PREFIX + name, name);
			return false;
		}
	}

	public String[] listActiveAdapters(String name) throws Exception {
		return node(name).listActiveAdapters();
	}

	public String[] listAdapters(String name) throws Exception {
		return node(name).listAdapters();
	}

	/** The locks (LOCKS) that the node holds, at most arg1, as Lock elements. */
	public String listInMemLocks(String name, Long arg1) throws Exception {
		Connection conn = Conn.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("SELECT LOCK_RESOURCE, LOCKER, EXPIRES FROM LOCKS WHERE NODE = ? ORDER BY LOCK_RESOURCE");
			ps.setString(1, name);
			ps.setMaxRows(arg1.intValue());
			ResultSet rs = ps.executeQuery();
			StringBuffer sb = new StringBuffer();
			while (rs.next())
				sb.append("<Lock node=\"").append(xml(name)).append("\" resource=\"").append(xml(rs.getString(1))).append("\" locker=\"")
						.append(xml(rs.getString(2))).append("\" expires=\"").append(rs.getLong(3)).append("\"/>\n");
			rs.close();
			ps.close();
			return sb.toString();
		} finally {
			try {
				if (ps != null)
					ps.close();
			} finally {
				Conn.freeConnection(conn);
			}
		}
	}

	public String[] listLoggers(String name) throws Exception {
		return node(name).listLoggers();
	}

	public String[] listLogs(String name) throws Exception {
		File dir = new File(logDirectory(name));
		String[] files = dir.list();
		if (files == null)
			return new String[] { "No log directory " + dir };
		Arrays.sort(files);
		return files;
	}

	public String listPerimeterClients(String name, String arg1, String arg2) {
		return notAvailable(name, "listPerimeterClients");
	}

	public Enumeration listServers() throws Exception {
		return nodes.keys();
	}

	public Enumeration listServers(String name) throws Exception {
		return nodes.keys();
	}

	public String[] listThreads(String name) throws Exception {
		return node(name).listThreads();
	}

	/**
	 * Reads the installed licence sets (LICENSE_SET) anew and answers the features of those whose
	 * signature the licence manager (lc.LM) verifies: what is licensed now.
	 */
	public String lmRefresh(String name) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (byte[] set : LM.installedSets()) {
			try {
				for (Feature f : LM.verifiedFeatures(set))
					sb.append(sb.length() == 0 ? "" : ", ").append(f.getName());
			} catch (Exception e) {
				LogService.log("[NoAppOps] licence set refused: " + e.getMessage());
			}
		}
		return "Licensed on " + name + ": " + (sb.length() == 0 ? "nothing" : sb.toString());
	}

	/**
	 * Gives the cluster token of OPS_NODE_INFO to node name, in one transaction that locks the rows:
	 * the token of node arg1 (when given) is taken back first; false when another node still holds it.
	 */
	public boolean lockAndAcquireToken(String name, OpsNodeInfo arg1) throws Exception {
		Connection conn = Conn.getConnection();
		boolean auto = conn.getAutoCommit();
		try {
			conn.setAutoCommit(false);
			PreparedStatement ps = conn.prepareStatement("SELECT NODE_NAME, TOKEN FROM OPS_NODE_INFO FOR UPDATE");
			ResultSet rs = ps.executeQuery();
			boolean held = false;
			while (rs.next()) {
				String n = rs.getString(1);
				if (rs.getInt(2) == 1 && !n.equals(name) && (arg1 == null || !n.equals(arg1.nodeName)))
					held = true;
			}
			rs.close();
			ps.close();
			if (held) {
				conn.rollback();
				return false;
			}
			ps = conn.prepareStatement("UPDATE OPS_NODE_INFO SET TOKEN = CASE WHEN NODE_NAME = ? THEN 1 ELSE 0 END");
			ps.setString(1, name);
			ps.executeUpdate();
			ps.close();
			conn.commit();
			return true;
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			try {
				conn.setAutoCommit(auto);
			} catch (Exception ignore) {
			} finally {
				Conn.freeConnection(conn);
			}
		}
	}

	public boolean lockNotifyAll(String name) throws Exception {
		return node(name).lockNotifyAll();
	}

	public String markNodeAvailable(String name) throws Exception {
		return markNode(name, OpsNodeInfo.STATUS_OPS_AVAILABLE, "Active");
	}

	public String markNodeUnavailable(String name) throws Exception {
		return markNode(name, OpsNodeInfo.STATUS_OPS_SAFEMODE, "Unavailable");
	}

	public long[] memoryStats(String name) throws Exception {
		return node(name).memoryStats();
	}

	/**
	 * Pings the node through its ops server at opsUrl (an ISUP request): "up", or null when the
	 * node or its ops server does not answer.
	 */
	public String ping(String name, String opsUrl) {
		if (opsUrl == null)
			return null;
		String u = opsUrl.endsWith("/") ? opsUrl : opsUrl + "/";
		URL r = URL.fetch(u + "ISUP?name=" + name);
		if (r == null || r.error == 1 || r.resp_body == null || !r.resp_body.trim().equals("up"))
			return null;
		return "up";
	}

	/** "<name> is alive (up <ms> ms)", or null when the node does not answer. */
	public String ping(String name) {
		try {
			long up = node(name).uptime();
			return name + " is alive (up " + up + " ms)";
		} catch (Exception e) {
			JNDIService.clearJNDICache(RMI_PREFIX + name, name);
			return null;
		}
	}

	/** Whether the node's pool arg1 hands out a working connection (after a refresh). */
	public boolean postTestRefreshPool(String name, String arg1) throws Exception {
		return node(name).testPool(arg1, false);
	}

	/** Whether the node's database takes a connection under pool arg1's settings as now on disk. */
	public boolean preTestRefreshPool(String name, String arg1) throws Exception {
		return node(name).testPool(arg1, true);
	}

	/** The adapters that a stop of all adapters would stop on the node. */
	public String prepareStopAllAdapters(String name) throws Exception {
		return "Adapters to stop on " + name + ": " + Arrays.asList(node(name).listActiveAdapters());
	}

	public String refreshCache(String name, String arg1) throws Exception {
		return node(name).clearCache(arg1);
	}

	/** Removes entry arg2 of cache arg1 on the node; it is loaded anew when next asked for. */
	public String refreshCache(String name, String arg1, String arg2) throws Exception {
		return node(name).removeCacheKey(arg1, arg2);
	}

	/** Removes entry arg3 (and arg2, when given) of cache arg1 on the node. */
	public String refreshCache(String name, String arg1, String arg2, String arg3) throws Exception {
		String s = node(name).removeCacheKey(arg1, arg3);
		return arg2 == null ? s : node(name).removeCacheKey(arg1, arg2);
	}

	public String refreshInactiveWFs(String name) throws Exception {
		return node(name).refreshInactiveWFs();
	}

	/** Forgets the node's objects found in the registry, so that they are looked up again. */
	public String refreshNameSpaces(String name) throws Exception {
		clearJNDICache(name, name);
		return "Cleared the registry names of " + name;
	}

	/** Refreshes the node's pool arg1 (every pool when null) under its settings read anew. */
	public boolean refreshPool(String name, String arg1) throws Exception {
		return node(name).refreshPools(arg1, true).length > 0;
	}

	public String refreshSDI(String name, String arg1) throws Exception {
		return node(name).refreshSDI(arg1);
	}

	/** Stops and starts the adapter of service (server) arg1 on the node. */
	public String refreshServer(String name, String arg1) throws Exception {
		return shutdownServer(name, arg1) + "; " + startupServer(name, arg1);
	}

	public String register(String name, boolean arg1) {
		try {
			node(name).setCentralOpsURL(opsUrl);
			return "success";
		} catch (Exception e) {
			JNDIService.clearJNDICache(RMI_PREFIX + name, name);
			return "error: " + name + " does not answer: " + e;
		}
	}

	/** Releases every lock of LOCKS that node arg1 holds. */
	public boolean releaseLock(String name, String arg1) throws Exception {
		return releaseLock(name, arg1, "-1");
	}

	/**
	 * Releases the locks of LOCKS that node arg1 holds: those marked to be cleared on start-up when
	 * arg2 is "1", all of them when it is "-1"; true when any was released.
	 */
	public boolean releaseLock(String name, String arg1, String arg2) throws Exception {
		Connection conn = Conn.getConnection();
		try {
			PreparedStatement ps;
			if ("-1".equals(arg2)) {
				ps = conn.prepareStatement("DELETE FROM LOCKS WHERE NODE = ?");
			} else {
				ps = conn.prepareStatement("DELETE FROM LOCKS WHERE NODE = ? AND CLEAR_ON_STARTUP = ?");
				ps.setInt(2, Integer.parseInt(arg2.trim()));
			}
			ps.setString(1, arg1);
			int n = ps.executeUpdate();
			ps.close();
			return n > 0;
		} finally {
			Conn.freeConnection(conn);
		}
	}

	public String removeCache(String name, String arg1) throws Exception {
		return node(name).clearCache(arg1);
	}

	public String removeCache(String name, String arg1, String arg2) throws Exception {
		return node(name).removeCacheKey(arg1, arg2);
	}

	public void requestPerimeterDump(String name, String arg1) {
		LogService.logError("OPS", "SERVER", "ERR_NoAppOps_notAvailable", new Object[] { name, "requestPerimeterDump" });
	}

	/** Turns tracking on the node on (arg1 "true" or "on") or off. */
	public String setJDBCTracking(String name, String arg1) throws Exception {
		return node(name).setJDBCTracking("true".equalsIgnoreCase(arg1) || "on".equalsIgnoreCase(arg1));
	}

	public void setLoggerLevel(String name, String arg1, String arg2) throws Exception {
		node(name).setLoggerLevel(arg1, arg2);
	}

	/**
	 * Hands the engine of node name the OPS_NODE_INFO row of each node of arg1 (node name to whether
	 * it is up), as the heartbeat's setup does; false when no node of arg1 has a row or the engine
	 * is not bound yet (the node is still starting).
	 */
	public boolean setNodeStatus(String name, Hashtable arg1) throws Exception {
		HashMap rows = OpsServer.getAllNodesInfo();
		ASIWorkFlowEngineRMI wfe;
		try {
			wfe = (ASIWorkFlowEngineRMI) JNDIService.lookupRMI("WorkFlowEngineRMI", name);
		} catch (java.rmi.NotBoundException e) {
			System.out.println("WFE is not ready here. Error " + e.getMessage());
			return false;
		}
		boolean any = false;
		for (Enumeration en = arg1.keys(); rows != null && en.hasMoreElements();) {
			OpsNodeInfo ni = (OpsNodeInfo) rows.get(en.nextElement());
			if (ni != null) {
				wfe.setup(ni);
				any = true;
			}
		}
		return any;
	}

	public boolean setPerimeterClientStatus(String name, String arg1, String arg2, String arg3) {
		LogService.logError("OPS", "SERVER", "ERR_NoAppOps_notAvailable", new Object[] { name, "setPerimeterClientStatus" });
		return false;
	}

	public String setPermLogProperties(String name, String arg1, String arg2, String arg3, String arg4) throws Exception {
		return node(name).setPermLogProperties(arg1, arg2, arg3, arg4);
	}

	public String setPermNodeProperties(String name, String arg1) throws Exception {
		return node(name).permNodeProperties(arg1 == null ? "<PERMNODEPROPERTIES/>" : arg1);
	}

	public void setProperties(Hashtable arg0) throws Exception {
		nodes = arg0;
	}

	public boolean setRootPassPhrase(String name, String arg1) throws Exception {
		return node(name).setRootPassPhrase(arg1);
	}

	/**
	 * Sets the node's tuning properties named by the PARAM elements (name, value) of XML arg1, as
	 * getTuningParams writes them; the others stay. The node's tuning files take them when it starts.
	 */
	public String setTuningParams(String name, String arg1) throws Exception {
		if (arg1 == null || arg1.trim().length() == 0)
			return "No tuning parameters given for " + name;
		javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
		f.setFeature("http://xml.org/sax/features/external-general-entities", false);
		f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		org.w3c.dom.NodeList params = f.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(arg1)))
				.getElementsByTagName("PARAM");
		TuningPropertyManager tpm = TuningPropertyManager.getInstance();
		Properties p = tpm.getTuningProperties(name);
		for (int i = 0; i < params.getLength(); i++) {
			org.w3c.dom.Element e = (org.w3c.dom.Element) params.item(i);
			p.setProperty(e.getAttribute("name"), e.getAttribute("value"));
		}
		tpm.saveTuningProperties(p, name);
		return "Set " + params.getLength() + " tuning parameters on " + name;
	}

	/**
	 * Stops the node's adapters and pauses its work queues; the node's ops object is kept for the
	 * stop that follows (the ops server unbinds it in between).
	 */
	public String shutdown(String name, boolean arg1) throws Exception {
		OpsServerRMI n = node(name);
		stopping.put(name, n);
		return n.shutdown();
	}

	public String shutdownAppServer(String name, String arg1, String arg2, String arg3, String arg4, boolean arg5) throws Exception {
		return shutdown(name, arg5);
	}

	public String shutdownServer(String name, String arg1) throws Exception {
		return node(name).stopAdapter(arg1);
	}

	/** Starts the node's JVM as this ops server was started (its java, options and loader), output to <node>.out in its log folder. */
	public void start(String name) throws Exception {
		java.util.List<String> cmd = new ArrayList<String>();
		ProcessHandle.Info me = ProcessHandle.current().info();
		cmd.add(me.command().get());
		for (String a : me.arguments().get()) {
			if (a.equals("-class"))
				break;
			cmd.add(a);
		}
		cmd.add("-class");
		cmd.add("com.obbenor.woodstock.noapp.NoAppServer");
		File log = new File(logDirectory(name), name + ".out");
		new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
		clearJNDICache(name, name);
	}

	public String startAdapter(String name, String arg1) throws Exception {
		return node(name).startAdapter(arg1);
	}

	/** Sets the stopped schedules (SCHEDULE) active again; a SCHEDULE row names no node. */
	public String startSchedules(String name) throws Exception {
		return name + ": started " + setSchedules("STOPPED", "ACTIVE") + " schedules";
	}

	/** The schedules of failed node arg1 are the cluster's (no row names a node): those stopped are started. */
	public String startSchedulesOnFailOver(String name, String arg1) throws Exception {
		return startSchedules(name);
	}

	public String startupServer(String name, String arg1) throws Exception {
		return node(name).startAdapter(arg1);
	}

	/** Ends the node's JVM. */
	public void stop(String name) {
		try {
			stopJVM(name);
		} catch (Exception e) {
			LogService.logException("OPS", "SERVER", "ERR_NoAppOps_notAvailable", new Object[] { name, "stop" }, e);
		}
	}

	public void stop(String name, boolean arg1) throws Exception {
		stopJVM(name);
	}

	public String stopAdapter(String name, String arg1) throws Exception {
		return node(name).stopAdapter(arg1);
	}

	public String stopAllAdapters(String name, String arg1) throws Exception {
		return node(name).stopAllAdapters();
	}

	public void stopJVM(String name) throws Exception {
		OpsServerRMI n = (OpsServerRMI) stopping.remove(name);
		(n != null ? n : node(name)).stopJVM();
	}

	/** Stops noting the holders of the node's database connections. */
	public String stopResourceMonitor(String name) throws Exception {
		return node(name).setJDBCTracking(false);
	}

	/** Sets the active schedules (SCHEDULE) stopped; startSchedules starts them again. */
	public String stopScheduler(String name, String arg1) throws Exception {
		return name + ": stopped " + setSchedules("ACTIVE", "STOPPED") + " schedules";
	}

	public String stopThread(String name, String arg1, String arg2) throws Exception {
		return node(name).stopThread(arg1, arg2);
	}

	public String unblockQueue(String name, String arg1) throws Exception {
		return node(name).blockQueue(arg1, false);
	}

	/** Refreshes every database pool of the node under the jdbcService set read anew. */
	public String updateJDBC(String name) throws Exception {
		return "Refreshed pools " + Arrays.asList(node(name).refreshPools(null, true)) + " on " + name;
	}

	/** Reads maxsize and maxwait of every database pool of the node anew. */
	public String updateMaxPoolSize(String name) throws Exception {
		return "Refreshed maxsize of pools " + Arrays.asList(node(name).refreshPools(null, false)) + " on " + name;
	}

	/** Writes the token and status of arg1 to its row of OPS_NODE_INFO, with a heartbeat of now. */
	public boolean updateOpsNodeInfo(String name, OpsNodeInfo arg1) throws Exception {
		Connection conn = Conn.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("UPDATE OPS_NODE_INFO SET TOKEN = ?, NODE_STATUS = ?, EXTENDED_STATUS = ?, HEARTBT_TIMESTAMP = ? WHERE NODE_NAME = ?");
			ps.setInt(1, arg1.token);
			ps.setInt(2, arg1.nodeStatus);
			ps.setString(3, arg1.extendedStatus);
			ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			ps.setString(5, arg1.nodeName);
			int n = ps.executeUpdate();
			ps.close();
			return n > 0;
		} finally {
			Conn.freeConnection(conn);
		}
	}

	public String updateServer(String name, String arg1, String arg2) throws Exception {
		return refreshServer(name, arg2);
	}

	public long uptime(String name) throws Exception {
		return node(name).uptime();
	}

	/** Puts process arg1 first on the node's work queue where it waits. */
	public String expediteWF(String name, int arg1) throws Exception {
		return node(name).expediteWF(arg1);
	}

	/** Sets process arg1 inactive: it is stopped, its last step marked with time arg2 (arg3: the reason). */
	public String setInactiveWF(String name, int arg1, long arg2, int arg3) throws Exception {
		return "Process " + arg1 + (new ControllerWorkFlow().stopWorkFlow(String.valueOf(arg1), arg2) < 0 ? " was not set inactive" : " is inactive");
	}

	/** Lets inactive process arg1 run again (resumed by the engine). */
	public String unSetInactiveWF(String name, int arg1) throws Exception {
		return "Process " + arg1 + (new ControllerWorkFlow().resumeWorkFlow(arg1) < 0 ? " was not resumed" : " is active again");
	}

	/** The state of every work queue of the node, as the queue watcher shows it, escaped for the XML reply. */
	public String getQueueInfo(String name) throws Exception {
		return StringEscapeUtils.escapeXml(node(name).queueInfo(null, true));
	}

	/** The processes waiting on each work queue of the node, shown with the queues' state. */
	public String getQueueBrowse(String name) throws Exception {
		return getQueueInfo(name);
	}

	/** The work queue settings of the noapp set (AE_ExecuteCycle, MinPoolSize, MaxPoolSize, ResourceAllocation by queue). */
	public String getQueueConfiguration(String name) throws Exception {
		return params(Manager.getProperties("noapp"), "^(AE_ExecuteCycle|MinPoolSize|MaxPoolSize|ResourceAllocation)\\..*");
	}

	/** The caches' settings (set cache: loader and max by cache). */
	public String getCacheConfiguration(String name) throws Exception {
		return params(Manager.getProperties("cache"), ".*");
	}

	private static String params(Properties p, String keys) {
		StringBuffer sb = new StringBuffer();
		for (Object k : new java.util.TreeSet(p == null ? new java.util.HashSet() : p.keySet()))
			if (((String) k).matches(keys))
				sb.append("<PARAM name=\"").append(xml((String) k)).append("\" value=\"").append(xml(p.getProperty((String) k))).append("\"/>\n");
		return sb.toString();
	}

	/** The node's uptime, memory and threads as elements of SYSTEMSTATUS. */
	public String getOpsStatus(String name, String arg1) throws Exception {
		String[] c = getConsolidatedStatus(name, null, null, null, null, null);
		return "     <uptime>" + c[0] + "</uptime>\n" + c[2];
	}

	/** Writes message arg2 (id arg1) to the node's log. */
	public String message(String name, int arg1, String arg2) throws Exception {
		return node(name).message(arg1, arg2);
	}

	/** Sets the status of the node's row of OPS_NODE_INFO. */
	private String markNode(String name, String status, String message) throws Exception {
		HashMap rows = OpsServer.getAllNodesInfo();
		OpsNodeInfo ni = rows == null ? null : (OpsNodeInfo) rows.get(name);
		if (ni == null)
			return "No row of OPS_NODE_INFO for " + name;
		ni.setStatus(status, message);
		updateOpsNodeInfo(name, ni);
		return name + ": " + ni.extendedStatus;
	}

	/** Sets the schedules of status from to status to; how many. */
	private int setSchedules(String from, String to) throws Exception {
		Connection conn = Conn.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("UPDATE SCHEDULE SET STATUS = ? WHERE STATUS = ?");
			ps.setString(1, to);
			ps.setString(2, from);
			int n = ps.executeUpdate();
			ps.close();
			return n;
		} finally {
			Conn.freeConnection(conn);
		}
	}
}
