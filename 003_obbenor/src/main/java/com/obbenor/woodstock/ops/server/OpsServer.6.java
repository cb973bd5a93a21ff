package com.obbenor.woodstock.ops.server;

import com.obbenor.woodstock.ops.Ops;
import com.obbenor.woodstock.ops.OpsNodeInfo;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.UnrecoverableKeyException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Keeps node bookkeeping in static tables shared by every caller. opssrv maps a node name to its
 * Properties (always holding "url"), opsobj maps a node name to its Ops object, and opsProps must
 * be loaded before any method here runs.
 */
public class OpsServer implements Runnable {

	private static Properties opsProps = null;
	private static Hashtable opssrv = new Hashtable();
	private static Hashtable opsobj = new Hashtable();
	private static Hashtable appServerURLs = new Hashtable();
	private static Hashtable appServerStarted = new Hashtable();
	private static String primaryNode = "";
	private static boolean clustered = false;
	private static boolean multipleNodes = false;
	private static OpsNodeHeartbeatThread heartBeatThread = null;
	private static boolean opsToken = false;
	private static String lockNotifyNode = null;
	private String request = null;

	/**
	 * Every node gets an instance of the primary node's Ops class, not one named after itself.
	 */
	public static void setupOps(OpsNodeInfo nodeInfo) {
		System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] I am in setupOps for node=" + nodeInfo.nodeName);
		try {
			System.out.println("setupOps primaryNode=" + primaryNode + " node=" + nodeInfo.nodeName);
			String classname = opsProps.getProperty(primaryNode + ".classname");
			System.out.println("setupOps primaryNode=" + primaryNode + " node=" + nodeInfo.nodeName);
			// fall back to the multi node properties for the Ops class name
			if (classname == null && multipleNodes) {
				String propDir = opsProps.getProperty("prop_dir");
				String clusterPropPath = opsProps.getProperty("multinodesProperties");
				Properties prop = null;
				if (clusterPropPath == null) {
					prop = Manager.loadProperties(propDir + File.separator + "multinodesCentralOps.properties");
				} else {
					prop = Manager.loadProperties(clusterPropPath);
				}
				if (prop != null) {
					classname = prop.getProperty(primaryNode + ".classname");
				}
			}
			if (classname == null) {
				System.out.println("Error: " + primaryNode + ".classname is null");
			}
			System.out.println("setupOps classname=" + classname);
			opsProps.getProperty("prop_dir");
			String propFile = opsProps.getProperty(primaryNode + ".properties");
			System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] setupops " + propFile);
			String tStr = opsProps.getProperty("timetolerance");
			// Default is 60000 ms. A "timetolerance" of 30 gives 30000 ms.
			long tolerance = 60000L;
			if (tStr != null) {
				// tolerance is configured in seconds
				tolerance = Long.parseLong(tStr) * 1000L;
			}
			// Without multiple nodes or a per-node file, the node's properties hold only its url.
			Properties prop = new Properties();
			if (multipleNodes && opsProps.getProperty(nodeInfo.nodeName + ".properties") != null) {
				propFile = opsProps.getProperty(nodeInfo.nodeName + ".properties");
				System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] setupops multipleNodes " + propFile);
				prop = Manager.loadProperties(propFile);
			}
			prop.setProperty("url", nodeInfo.nodeURL);
			// This is stored before the Ops class is loaded. If classname is null, Class.forName
			// throws, and the node keeps its properties but gets no opsobj entry.
			// getAppServerNodes then never lists it.
			opssrv.put(nodeInfo.nodeName, prop);
			// getAppServerNodes lists only nodes marked APPSERVER.
			opsProps.put(nodeInfo.nodeName + ".servertype", "APPSERVER");
			Ops o3 = (Ops) Class.forName(classname).newInstance();
			opsobj.put(nodeInfo.nodeName, o3);
			System.out.println("setupOps opsobj.put nodeInfo.nodeName=" + nodeInfo.nodeName);
			// Hands over the shared table of all nodes, not just this node's properties.
			o3.setProperties(opssrv);
			Ops.opsUrl = getOpsURL();
			// check that the time on an active secondary ASI node matches the primary node
			if (nodeInfo.isASI() && !nodeInfo.nodeName.equals(primaryNode) && isNodeActive(nodeInfo.nodeName)) {
				String timeStr = o3.getSystemTime(nodeInfo.nodeName);
				if (timeStr == null) {
					// Asks for the node's time once more after 20 seconds before giving up.
					Thread.sleep(20000L);
					timeStr = o3.getSystemTime(nodeInfo.nodeName);
				}
				long currentTime = System.currentTimeMillis();
				LogService.log("OPS", "SERVER", "INFO_Timestamp_currentTime", new Object[] { "" + primaryNode, "" + new Timestamp(currentTime).toString() });
				if (nodeInfo.nodeStatus < OpsNodeInfo.getRunLevel("OPS_AVAILABLE")) {
					Thread.sleep(30000L);
				}
				if (timeStr != null) {
					long nodeTime = Long.parseLong(timeStr);
					LogService.log("OPS", "SERVER", "INFO_Timestamp_nodeTime", new Object[] { "" + nodeInfo.nodeName, "" + new Timestamp(nodeTime).toString() });
					if (Math.abs(currentTime - nodeTime) > tolerance) {
						LogService.logWarn("OPS", "SERVER", "WARN_primaryNode", new Object[] { "" + primaryNode, "" + nodeInfo.nodeName, "" + tolerance });
						fireAbnormalEvent("ClusterEvent", "TimeNotSync", "Time on " + nodeInfo.nodeName + " is not synchronized with " + primaryNode);
					}
				} else {
					LogService.logWarn("OPS", "SERVER", "WARN_nodeInfo_nodeName", new Object[] { "" + nodeInfo.nodeName });
					LogService.logWarn("OPS", "SERVER", "WARN_SYNCHRONIZE");
				}
			}
		} catch (Exception e) {
			System.out.println(" OpsServer setupOps : caught exception");
			e.printStackTrace();
		}
	}

	public static Hashtable getAppServerNodes() {
		return getAppServerNodes(false);
	}

	/**
	 * Nodes with no node info entry are kept even when asiOnly is set. Outside a cluster each node
	 * is pinged, and a null reply counts as down. Each result is a Boolean keyed by node name.
	 */
	private static Hashtable getAppServerNodes(boolean asiOnly) {
		Enumeration keys = opsobj.keys();
		Hashtable hash = new Hashtable();
		HashMap nodeInfoMap = null;
		if (asiOnly) {
			nodeInfoMap = getAllNodesInfo();
		}
		while (keys.hasMoreElements()) {
			String server_name = (String) keys.nextElement();
			boolean addnode = true;
			// when only ASI nodes are wanted, skip nodes known not to be ASI
			if (nodeInfoMap != null) {
				OpsNodeInfo nodeInfo = (OpsNodeInfo) nodeInfoMap.get(server_name);
				if (nodeInfo != null && !nodeInfo.isASI()) {
					addnode = false;
				}
			}

			if (addnode) {
				String serverType = (String) opsProps.get(server_name + ".servertype");
				if (serverType.equals("APPSERVER")) {
					Ops ops = (Ops) opsobj.get(server_name);
					boolean active = true;
					if (!clustered) {
						String str = ops.ping(server_name);
						if (str == null) {
							active = false;
						}
					} else {
						if (!isNodeActive(server_name)) {
							active = false;
						}
					}
					if (!active) {
						hash.put(server_name, new Boolean(false));
					} else {
						hash.put(server_name, new Boolean(true));
					}
				}
			}
		}
		return hash;
	}

	public static Hashtable getAppServerNodes2() {
		Enumeration keys = opsobj.keys();
		Hashtable hash = new Hashtable();
		HashMap nodeInfoMap = null;
		if (clustered) {
			nodeInfoMap = getAllNodesInfo();
		}
		while (keys.hasMoreElements()) {
			String server_name = (String) keys.nextElement();
			String serverType = (String) opsProps.get(server_name + ".servertype");
			if (serverType.equals("APPSERVER")) {

				boolean active = true;

				if (!clustered) {
					Ops ops = (Ops) opsobj.get(server_name);
					String str = ops.ping(server_name);
					if (str == null) {
						active = false;
					}
				} else {
					if (!isNodeActive(server_name)) {
						active = false;
					}
				}
				if (!active) {
					hash.put(server_name, new Boolean(false));
				} else {
					hash.put(server_name, new Boolean(true));
				}
			}
		}
		return hash;
	}

	public static boolean isTokenNode() {
		System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] OpsServer.isTokenNode opsToken=" + opsToken);
		return opsToken;
	}

	public static void setToken(boolean token) {
		opsToken = token;
		System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] OpsServer.setToken opsToken=" + opsToken);
	}

	public static String getPrimaryNode() {
		return primaryNode;
	}

	/**
	 * Always routed through the primary node's Ops object. Returns false on any failure, including
	 * a primary that was never set up.
	 */
	public static boolean clearJNDICache(String nodeName) {
		boolean result = false;
		try {
			// node name is the key for the hashtable.
			Ops ops = (Ops) opsobj.get(primaryNode);
			result = ops.clearJNDICache(primaryNode, nodeName);
		} catch (Exception e) {
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_clearJNDICache", e);
		}
		return result;

	}

	public static void clearOpsCache(String nodeName) {
		try {
			JNDIService.clearJNDICache("OpsServer_" + nodeName, nodeName);
			if (nodeName.equals(primaryNode)) {
				// The workflow engine entry is cleared only for the primary node.
				JNDIService.clearJNDICache("WorkFlowEngineRMI", nodeName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_clearJNDICache", ex);
		}
	}

	/**
	 * Picks a node to notify after lockNotifyNode, which starts as the primary node. Candidates
	 * follow Hashtable key order, not name order. heartBeatThread must be set, and every name in
	 * the status table needs an entry in the node info map.
	 */
	public static String getNextActiveLockNode() {
		Hashtable opsStatus = heartBeatThread.getOpsNodeStatus();
		HashMap nodeInfoMap = getAllNodesInfo();
		if (lockNotifyNode == null) {
			lockNotifyNode = primaryNode;
		}
		Object[] array = opsStatus.keySet().toArray();
		OpsNodeInfo oni = null;
		for (int i = 0; i < array.length; i++) {
			String name = (String) array[i];
			if (name.equals(lockNotifyNode)) {
				// get next Active one except primary node
				int j = -1;
				// Wraps to the first key when lockNotifyNode is the last one.
				if (i == array.length - 1) {
					j = 0;
				} else {
					j = i + 1;
				}
				String newNode = (String) array[j];
				oni = (OpsNodeInfo) nodeInfoMap.get(newNode);
				// The first candidate must be non-primary, ASI, active and not have SHUTDOWN in
				// its extended status.
				if (!newNode.equals(primaryNode) && oni.isASI()) {
					Boolean bool = (Boolean) opsStatus.get(newNode);
					if (bool.booleanValue() && oni.getExtendedStatus().indexOf("SHUTDOWN") < 0) {
						return newNode;
					}
				}
				// Next try the next one
				if (j == array.length - 1) {
					j = 0;
				} else {
					j++;
				}
				newNode = (String) array[j];
				oni = (OpsNodeInfo) nodeInfoMap.get(newNode);
				Boolean bool = (Boolean) opsStatus.get(newNode);
				// This second candidate is accepted on active status and ASI alone.
				if (bool.booleanValue() && oni.isASI()) {
					return newNode;
				}
				// finally we have to loop through the node status list
				for (int k = 0; k < array.length; k++) {
					String temp = (String) array[k];
					if (temp.equals(primaryNode))
						continue;
					bool = (Boolean) opsStatus.get(temp);
					oni = (OpsNodeInfo) nodeInfoMap.get(temp);
					if (bool.booleanValue() && oni.isASI() && oni.getExtendedStatus().indexOf("SHUTDOWN") < 0) {
						return temp;
					}
				}
			}
		}
		// Reached when lockNotifyNode is not in the status table or no node qualifies.
		return null;
	}

	public static boolean setNodeStatus() {
		boolean result = false;
		try {
			Ops ops = (Ops) opsobj.get(primaryNode);
			// Status is gathered, pinging nodes when not clustered, even if the primary has no Ops
			// object.
			Hashtable status = getAppServerNodes();
			if (ops != null) {
				result = ops.setNodeStatus(primaryNode, status);
			} else {
				LogService.logWarn("OPS", "SERVER", "WARN_primaryNode", new Object[] { "Not able to set Ops Node status for node:" + primaryNode });
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_clearJNDICache1", e);
		}
		return result;
	}

	public static ArrayList getDistinctScheduleNodes() {
		ArrayList list = null;
		try {
			Ops ops = (Ops) opsobj.get(primaryNode);
			if (ops != null) {
				list = ops.getDistinctScheduleNodes(primaryNode);
			} else {
				LogService.logWarn("OPS", "SERVER", "WARN_primaryNode", new Object[] { "Not able to get Distinct Schedule Nodes for primaryNode:" + primaryNode });
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_getDistinctScheduleNodes", e);
		}
		return list;
	}

	/**
	 * Static and synchronized, so only one command runs at a time across the class. Returns null
	 * when url is null or on any failure; otherwise returns the response body with every line
	 * ending in a newline.
	 */
	public static final synchronized String command(String url, String command) {
		if (url == null) {
			System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] OPS URL is null ");
			return null;
		}

		try {
			String apsig = "";
			String cmd = command;
			if (command.indexOf('?') > 0) {
				cmd = cmd.substring(0, cmd.indexOf('?'));
			}
			// The query part was cut off above, so the signed string is only the command path, a
			// colon and the current time in milliseconds. The same string is sent as seckey.
			String secKey = cmd + ":" + String.valueOf(System.currentTimeMillis());
			byte[] sig = null;

			try {
				sig = CommonUtil.createSignature(secKey);
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			}

			int lz = 0;

			if (sig == null) {
				throw new Exception("Could not create signature!");
			} else {
				lz = sig.length;
			}

			// size of the base64 output, rounded up to a multiple of 4
			lz += lz / 3;

			// Worked size: a 128-byte signature gives 128 + 42 = 170, raised to 172, which is
			// exactly the base64 length of 128 bytes.
			for (; lz % 4 != 0; lz++)
				;

			byte[] out = new byte[lz];

			CommonUtil.base64EncodeLine(sig, out, sig.length);

			String base64sig = new String(out);

			apsig = "?sig=" + URLEncoder.encode(base64sig);

			// Appends the signature with "&" when the command already has a query; otherwise "?"
			// starts the query.
			if (command.indexOf("?") > 0) {
				apsig = "&sig=" + URLEncoder.encode(base64sig);
			}

			apsig += "&seckey=" + URLEncoder.encode(secKey);

			System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] URL " + url + command);

			URL u = new URL(url + "/" + command + apsig);

			URLConnection uc = u.openConnection();

			System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] comand() open connection completed");

			BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream(), "UTF8"));

			String input;

			StringBuffer sb = new StringBuffer();

			while ((input = in.readLine()) != null) {
				System.out.println(" comand() reading buffered reader");
				sb.append(input);
				sb.append("\n");
			}

			System.out.println(" comand() before close");
			in.close();

			System.out.println(" Returing from comand() ");

			return sb.toString();
		} catch (Exception e) {

			System.out.println("Can't connect to OPS! Make sure OPS server completed startup process! " + url);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns "up", "error: " plus a status code or node status, or null when the node has no
	 * properties.
	 */
	private String doIsUp(String name, boolean setAppServerURL) {
		String returnVal = null;

		Properties p = (Properties) opssrv.get(name);

		if (LogService.out.debug) {
			LogService.logDebug("OPS", "SERVER", "DEB_ISUP", new Object[] { "" + name });
		}

		HashMap nodeInfoMap = getAllNodesInfo();
		OpsNodeInfo oni = null;
		if (nodeInfoMap != null) {
			oni = (OpsNodeInfo) nodeInfoMap.get(name);
		}
		// unknown nodes outside a cluster and ASI nodes are checked over http;
		// other nodes are judged by their status in the node info
		if (oni == null && !clustered || (oni != null && oni.isASI())) {

			if (p != null) {
				// use http protocol to make the call
				String surl = p.getProperty("url");
				surl = "http:" + surl.substring(surl.indexOf(':') + 1);

				if (LogService.out.debug) {
					LogService.logDebug("OPS", "SERVER", "DEB_ISUP1", new Object[] { "" + surl });
				}

				com.obbenor.woodstock.util.URL u = com.obbenor.woodstock.util.URL.fetch(surl);
				if (setAppServerURL) {
					appServerURLs.put(name, request); // remember the request for this node
				}
				if (u.error == 1) {
					LogService.logError("OPS", "SERVER", "ERR_ISUP_FAIL", new Object[] { "" + name, "" + surl });
					if (LogService.out.debug) {
						LogService.logDebug("OPS", "SERVER", "DEB_not");
					}
					returnVal = "error: " + u.statusCode;
				} else {
					// Records only the first successful check of each node.
					if (appServerStarted.get(name) == null) {
						appServerStarted.put(name, request);
						System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] up");
						System.out.println(" up");
					}
					returnVal = "up";
				}
			}
		} else if (oni != null && oni.nodeStatus == OpsNodeInfo.getRunLevel("OPS_AVAILABLE")) {
			returnVal = "up";
		} else {
			returnVal = "error: " + (oni != null ? "" + oni.nodeStatus : "unknown node:" + name);
		}
		return returnVal;
	}

	/**
	 * Periodically calls doIsUp until the node is up or the total wait time has passed.
	 * 
	 * @param name
	 * @param appServerURLsObject
	 */
	private void waitForRestart(String name, Object appServerURLsObject) {
		boolean doLoop = true;

		// At 5 seconds per sleep this allows up to 600 sleeps, so at most 601 checks. An interrupt
		// is logged and the loop continues.
		long totalWaitTime = 50 * 60 * 1000;// 50 minutes
		long sleepTime = 5000;
		long counter = 0;

		while (doLoop) {
			String result = doIsUp(name, false);
			if ((result.equals("up"))) {
				// store the saved request information
				// back into appServerURLs hashtable
				doLoop = false;
				appServerURLs.put(name, appServerURLsObject);
			} else {
				if (counter * sleepTime < totalWaitTime) {
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException ie) {
						LogService.logException("OPS", "SERVER", "ERR_NO_MSG_EXCEP3", ie);
					}

					counter++;
				} else {
					// put out a message to the admin and then exit out of loop
					doLoop = false;
					LogService.log("OPS", "SERVER", "INFO_AppServerMonitor");
				}
			}
		}
	}

	/**
	 * Updates no row when the name is unknown. Failures are only printed, and the statement and
	 * pooled connection are always released.
	 */
	public void updateOpsNodeStatus(String name, int status, String extStatus) {
		Connection conn = null;
		PreparedStatement psmt = null;
		int ret = -1;
		try {
			conn = Conn.getConnection("dbNoTransPool");
			psmt = conn.prepareStatement("UPDATE OPS_NODE_INFO SET NODE_STATUS=?, EXTENDED_STATUS=? WHERE NODE_NAME=?");
			psmt.setInt(1, status);
			psmt.setString(2, extStatus);
			psmt.setString(3, name);
			ret = psmt.executeUpdate();
		} catch (Exception e) {
			System.out.println("Error updating Ops node status!");
			e.printStackTrace();
		} finally {
			try {
				if (psmt != null) {
					psmt.close();
				}
				if (conn != null) {
					Conn.freeConnection(conn, "dbNoTransPool");
				}
			} catch (SQLException e) {
				System.out.println(" OpsServer exception in finally");
			}
		}
	}

}
