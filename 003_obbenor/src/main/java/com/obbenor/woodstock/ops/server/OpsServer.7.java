package com.obbenor.woodstock.ops.server;

import com.obbenor.woodstock.ops.Ops;
import com.obbenor.woodstock.ops.OpsNodeInfo;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;
import com.obbenor.woodstock.util.frame.log.LogService;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class OpsServer implements Runnable {
	private static Properties opsProps = null;

	private static Hashtable opsobj = new Hashtable();

	private static Vector started = new Vector();

	private static Hashtable appServerStartRequests = new Hashtable();

	private static Hashtable appServerURLs = new Hashtable();

	private static Hashtable appServerStarted = new Hashtable();

	private static String primaryNode = "";

	private static boolean clustered = false;

	private static boolean multipleNodes = false;

	private static int heartbeat = 60;

	private static int nodeStatusCheckInterval = 5;

	private static OpsNodeHeartbeatThread heartBeatThread = null;

	public static String serverName = "dummy";

	// not syncronized call
	private void updateOpsExetendedStatus(String msg, String name) {
		Connection conn = null;
		PreparedStatement psmt = null;
		int ret = -1;
		try {
			conn = Conn.getConnection("dbNoTransPool");
			psmt = conn.prepareStatement("UPDATE "
					+ "OPS_NODE_INFO" + " SET " + "EXTENDED_STATUS" + "=?"
					+ "  WHERE " + "NODE_NAME" + "=?");
			psmt.setString(1, msg);
			psmt.setString(2, name);
			ret = psmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (psmt != null)
					psmt.close();
				if (conn != null)
					Conn.freeConnection(conn, "dbNoTransPool");
			} catch (SQLException e1) {
				System.out.println(" OpsServer exception in finally");
			}
		}
	}

	/**
	 * Releases the token held by the named node.
	 */
	public static void giveUpToken(String name) {
		Connection conn = null;
		PreparedStatement psmt = null;
		int ret = -1;
		try {
			conn = Conn.getConnection("dbNoTransPool");
			psmt = conn.prepareStatement("UPDATE OPS_NODE_INFO SET TOKEN=0"
					+ " WHERE " + "NODE_NAME" + "=?");
			psmt.setString(1, name);
			ret = psmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (psmt != null)
					psmt.close();
				if (conn != null)
					Conn.freeConnection(conn, "dbNoTransPool");
			} catch (SQLException e1) {
				System.out.println(" OpsServer exception in finally");
			}
		}
	}

	public static void refreshServer(String id) {
		try {

			// A server without a ".servertype" property throws here. The catch then ends the loop,
			// so later servers are not refreshed.
			for (Enumeration keys = opsobj.keys(); keys.hasMoreElements();) {

				String server_name = (String) keys.nextElement();
				String serverType = (String) opsProps.get(server_name
						+ ".servertype");

				if (serverType.equals("APPSERVER")) {
					Ops ops = (Ops) opsobj.get(server_name);
					ops.refreshServer(server_name, id);
				}

			}
		} catch (Exception e) {
			System.out.println("["
					+ (new Timestamp(System.currentTimeMillis())).toString()
					+ "] " + "Refresh server got exception " + id);
		}
	}

	public static void refreshServer(String id, String name) {
		try {

			Ops ops = (Ops) opsobj.get(name);
			LogService.log("OPS", "SERVER", "INFO_shutdown",
					new Object[] { "" + id });

			// If shutdown throws, startup is skipped and the server stays down.
			ops.shutdownServer(name, id);
			LogService.log("OPS", "SERVER", "INFO_Refresh",
					new Object[] { "" + id });

			ops.startupServer(name, id);

			LogService.log("OPS", "SERVER", "INFO_Refresh1",
					new Object[] { "" + id });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts up the heart beat thread.
	 */
	public synchronized static void startHeartBeatThread(String name,
			boolean isASI) {
		if (multipleNodes) {
			if (isASI) {
				setPrimaryNode(name);
			} else {
				// The node name must contain "AC", because a missing one makes indexOf return -1
				// and substring throw. The primary node is the part before it, so "node1AC2" gives
				// "node1".
				String pNode = name.substring(0, name.indexOf("AC"));
				System.out.println("Set primary node " + pNode);
				setPrimaryNode(pNode);
			}
			// This early return applies only with multiple nodes. Otherwise every call creates and
			// starts another heartbeat thread.
			if (heartBeatThread != null) {
				return;
			}

		}
		System.out.println("["
				+ (new Timestamp(System.currentTimeMillis())).toString() + "] "
				+ "Starting heartbeat thread");
		heartBeatThread = new OpsNodeHeartbeatThread(OpsServer.getAppServerNodes(),
				heartbeat, nodeStatusCheckInterval);
		Thread th = new Thread(heartBeatThread, "Ops.HeartBeatThread");
		th.start();
	}

	public static boolean checkClusterLicense() {
		boolean result = true;
		int numNodesAllowed = OpsServer.getClusterLicense();

		// -2 always refuses and -1 always allows, both without touching the database.
		if (numNodesAllowed == -2)
			return false;
		if (numNodesAllowed == -1)
			return true;

		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		Properties p = Manager.getProperties();

		String dbPool = (String) p.get("dbNoTransPool");
		try {
			int activeNodes = 0;
			conn = JDBCService.getConnection(dbPool);
			psmt = conn.prepareStatement("SELECT NODE_NAME FROM OPS_NODE_INFO");
			rs = psmt.executeQuery();
			while (rs.next()) {
				String name = rs.getString(1);
				if (OpsServer.isNodeActive(name))
					activeNodes++;
			}
			// Reaching the allowed count already fails. With 2 allowed and 2 active, the result is
			// false.
			if (activeNodes >= numNodesAllowed) {
				System.out.println("ERROR: Exceeded max number of nodes allowed. ");
				System.out.println("ERROR: Current active nodes is "
						+ activeNodes + ". License allows " + numNodesAllowed);
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_OpsServerRMIImpl21", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (psmt != null)
					psmt.close();
				if (conn != null)
					JDBCService.freeConnection(conn);
			} catch (SQLException e1) {
				e1.printStackTrace();
				System.out
						.println("["
								+ (new Timestamp(System.currentTimeMillis()))
										.toString() + "] "
								+ "OpsServer exception in checkClusterLicense finally");
			}
		}
		return result;
	}

	public static boolean checkAdapterContainerLicense() {
		return true;
	}

	public static int getClusterLicense() {
		int result = -1;
		return result;
	}

	public static boolean validStartSafemode() {
		boolean ret = true;
		if (!clustered)
			return ret;
		HashMap nodeInfoMap = OpsServer.getAllNodesInfo();
		// When no node info is available, starting in safemode is allowed.
		if (nodeInfoMap == null)
			return true;
		Set keys = nodeInfoMap.keySet();
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			String serverName = (String) it.next();

			// The primary node never blocks safemode. The name match ignores case.
			if (serverName.equalsIgnoreCase(primaryNode))
				continue; // skip the primary node
			OpsNodeInfo nodeInfo = (OpsNodeInfo) nodeInfoMap.get(serverName);
			int status = nodeInfo.getStatus();
			// Starting, available and safemode nodes block safemode, and so does any status above
			// 300. Each one blocks only if it is also reported active.
			if ((status == OpsNodeInfo.getRunLevel("OPS_STARTING"))
					|| (status == OpsNodeInfo.getRunLevel("OPS_AVAILABLE"))
					|| (status == OpsNodeInfo.getRunLevel("OPS_SAFEMODE"))
					|| (status > 300)) {
				if (OpsServer.isNodeActive(serverName)) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	private static void removeServerMonitorInfo(String name) {
		// All four tracking collections are cleared together so they stay consistent for the name.
		started.removeElement(name);
		appServerURLs.remove(name);
		appServerStartRequests.remove(name);
		appServerStarted.remove(name);
	}

	private static String constructShutdownURL(String serverName,
			String timeoutForQueues, String timeoutForAdapters,
			String bpCompletionPolicy, String bpDrainPolicy) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("SHUTDOWN");

		// A null server name targets every local node. Empty or null options are left out, and
		// values are not encoded. For example, ("n1", "30", null, "", "x") gives
		// "SHUTDOWN?name=n1&timeoutForQueues=30&bpDrainPolicy=x".
		buffer.append("?").append("name").append("=");
		if (serverName != null) {
			buffer.append(serverName);
		} else {
			buffer.append("allLocalNodes");
		}

		if (timeoutForQueues != null && timeoutForQueues.length() > 0) {
			buffer.append("&").append("timeoutForQueues").append("=");
			buffer.append(timeoutForQueues);
		}

		if (timeoutForAdapters != null && timeoutForAdapters.length() > 0) {
			buffer.append("&").append("timeoutForAdapters").append("=");
			buffer.append(timeoutForAdapters);
		}

		if (bpCompletionPolicy != null && bpCompletionPolicy.length() > 0) {
			buffer.append("&").append("bpCompletionPolicy").append("=");
			buffer.append(bpCompletionPolicy);
		}

		if (bpDrainPolicy != null && bpDrainPolicy.length() > 0) {
			buffer.append("&").append("bpDrainPolicy").append("=");
			buffer.append(bpDrainPolicy);
		}

		return buffer.toString();
	}

	/**
	 * Check if serverName is the only active node running on the same OPS url
	 */
	private static boolean isLastLiveServerOnNode(String serverName) {
		System.out.println("Calling isLastLiveServerOnNode serverName=" + serverName);
		boolean lastOne = true;
		HashMap nodeInfoMap = null;

		nodeInfoMap = OpsServer.getAllNodesInfo();

		if (nodeInfoMap == null)
			return true;

		Collection c = nodeInfoMap.values();
		Iterator itr = c.iterator();
		while (itr.hasNext()) {
			OpsNodeInfo node = (OpsNodeInfo) itr.next();
			System.out.println("Node=" + node.nodeName + " url=" + node.opsURL);
			if (serverName.equalsIgnoreCase(node.nodeName))
				continue;
			String anotherNodeUrl = node.opsURL;

			// A node reporting this process's own OPS URL runs on the same node.
			if ((anotherNodeUrl.equalsIgnoreCase(OpsServer.getOpsURL()))) { // This
																			// is
																			// a
																			// server
																			// running
																			// on
																			// the
																			// same
																			// node
				System.out
						.println("Found another node with same URL nodeName="
								+ node.nodeName);
				// Only available or starting servers count as live. Servers in any other state
				// sharing the URL do not stop this one from being last.
				if ((node.nodeStatus == OpsNodeInfo
						.getRunLevel("OPS_AVAILABLE"))
						|| (node.nodeStatus == OpsNodeInfo
								.getRunLevel("OPS_STARTING"))) { // There
																	// is
																	// another
																	// node
																	// with
																	// same
																	// URL
																	// and
																	// with
																	// running
																	// servers
					System.out.println("Node " + node.nodeName
							+ " is still active");
					lastOne = false;
					break;
				}
			}
		}
		return lastOne;
	}

	private static boolean isNodeValid(String serverName) {
		boolean valid = true;
		HashMap nodeInfoMap = OpsServer.getAllNodesInfo();

		// With no node info at all, only the primary node is valid. With info present, the name
		// must be a key in the map.
		if (nodeInfoMap == null && !primaryNode.equalsIgnoreCase(serverName)) {
			valid = false;
		} else if (nodeInfoMap != null) {
			OpsNodeInfo nodeInfo = (OpsNodeInfo) nodeInfoMap.get(serverName);

			if (nodeInfo == null)
				valid = false;
		}
		return valid;
	}

	private static boolean isServerOnRemoteNode(String serverName) {
		HashMap nodeInfoMap = OpsServer.getAllNodesInfo();

		if (nodeInfoMap == null)
			return false;

		OpsNodeInfo nodeInfo = (OpsNodeInfo) nodeInfoMap.get(serverName);

		// The server must be present in the node map. A missing entry leaves nodeInfo null, and
		// reading its opsURL would throw.
		if (OpsServer.getOpsURL() != null
				&& OpsServer.getOpsURL().equalsIgnoreCase(nodeInfo.opsURL))
			return false;
		return true;
	}

	private static String[] opsURLsOfOtherNodes() {
		ArrayList urls = new ArrayList();
		HashMap nodeInfoMap = OpsServer.getAllNodesInfo();
		// The node map must be non-null here. Unlike the other callers of getAllNodesInfo, this
		// method has no null check.
		Collection c = nodeInfoMap.values();
		Iterator itr = c.iterator();
		while (itr.hasNext()) {
			OpsNodeInfo node = (OpsNodeInfo) itr.next();
			// This collects each distinct URL other than this node's own. Matching ignores case,
			// and only the first spelling seen is kept.
			if (!node.opsURL.equalsIgnoreCase(OpsServer.getOpsURL())) {
				if (!urls.contains(node.opsURL))
					urls.add(node.opsURL);
			}
		}
		return (String[]) urls.toArray(new String[0]);
	}

	private void shutdownServer(String serverName, StringBuffer output,
			Ops ops, String serverType, String timeoutForQueues,
			String timeoutForAdapters, String bpCompletionPolicy,
			String bpDrainPolicy, ArrayList threadList,
			boolean wholeClusterShutdown) {
		System.out.println("SHUTDOWN: Shutting down server" + " serverName="
				+ serverName + " serverType=" + serverType
				+ " timeoutForQueues=" + timeoutForQueues
				+ " timeoutForAdapters=" + timeoutForAdapters
				+ " bpCompletionPolicy=" + bpCompletionPolicy
				+ " bpDrainPolicy=" + bpDrainPolicy
				+ " wholeClusterShutdown=" + wholeClusterShutdown);
		try {
			// Monitoring entries are cleared before shutting down, so they are gone even if the
			// shutdown throws.
			removeServerMonitorInfo(serverName);
			String t = null;
			if ("APPSERVER".equals(serverType)) {
				t = ops.shutdownAppServer(serverName, timeoutForQueues,
						timeoutForAdapters, bpCompletionPolicy, bpDrainPolicy,
						wholeClusterShutdown);
			} else {
				t = ops.shutdown(serverName, wholeClusterShutdown);
			}
			if (t != null) {
				output.append(t);
				output.append("\n");
			}
		} catch (Exception ee) {
			LogService.logException("OPS", "SERVER", "ERR_OpsServer6",
					new Object[] { "" + serverName }, ee);
		} finally {
			try {
				// This sits in finally so the RMI binding is removed even when the shutdown call
				// failed.
				JNDIService.removeRMI("OpsServer_" + serverName);
			} catch (Exception ex) {
				LogService.out.log("OPS", "NOAPP", "INFO_NoAppOps3",
						new Object[] { "" + serverName });
			}
		}

		output.append("Issuing stop command\n");
		System.out.println("SHUTDOWN: Issuing Stop " + serverName);
		updateOpsExetendedStatus("SHUTDOWN: Issuing Stop ", serverName);
		// Stop is sent whatever happened in the shutdown call above.
		ops.stop(serverName);

		if (isLastLiveServerOnNode(serverName)) {
			// We have to wait for all shutdown request sent to other nodes to
			// finish

			if (threadList != null && threadList.size() > 0) {
				System.out
						.println("SHUTDOWN: Waiting for other remote nodes to finish shutting down. Threads to join total="
								+ threadList.size());
				for (int i = 0; i < threadList.size(); i++) {
					try {
						ShutdownCommandThread thread = (ShutdownCommandThread) threadList
								.get(i);
						// A failed join is only reported, and waiting continues with the next
						// thread.
						thread.join();
					} catch (Exception ex) {
						System.out.println("SHUTDOWN: Thread join failed");
					}
				}
			}
		} else {
			// This branch runs when another server on this node is still available or starting.
			System.out.println("SHUTDOWN: Server " + serverName
					+ " has been shutdown");
			updateOpsExetendedStatus("SHUTDOWN: Server " + serverName
					+ " has been shutdown", serverName);
		}
	}

	public static boolean isNodeActiveInDB(String name) {
		if (name == null)
			return false;
		HashMap nodeInfoMap = OpsServer.getAllNodesInfo();
		OpsNodeInfo nodeInfo = null;
		if (nodeInfoMap != null) {
			nodeInfo = (OpsNodeInfo) nodeInfoMap.get(name);

			// Only OPS_AVAILABLE counts. A starting or safemode node is reported inactive, as is
			// any name missing from the map.
			if (nodeInfo != null
					&& OpsNodeInfo.getRunLevel("OPS_AVAILABLE") == nodeInfo
							.getStatus())
				return true;
		}
		return false;
	}

}
