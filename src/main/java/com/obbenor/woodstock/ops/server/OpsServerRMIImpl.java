package com.obbenor.woodstock.ops.server;

import com.obbenor.woodstock.ops.OpsNodeInfo;
import com.obbenor.woodstock.services.controller.ServicesController;
import com.obbenor.woodstock.services.controller.ServicesControllerImpl;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;

/**
 * The node's ops object: the one instance of this JVM (made by the node's ops start), the URL of
 * the central ops server once it is known, the nodes of the cluster and the node's services
 * controller.
 */
public class OpsServerRMIImpl {

	private static OpsServerRMIImpl instance = null;

	private String centralOpsURL = null;

	/**
	 * Makes this the node's ops object.
	 */
	public OpsServerRMIImpl() {
		synchronized (OpsServerRMIImpl.class) {
			instance = this;
		}
	}

	/**
	 * The node's ops object; outside the node (before any was made) a new one, whose central ops
	 * URL stays null.
	 */
	public static synchronized OpsServerRMIImpl getInstance() {
		return instance != null ? instance : new OpsServerRMIImpl();
	}

	/** The URL of the central ops server, null until it has been set. */
	public synchronized String getCentralOpsURL() {
		return centralOpsURL;
	}

	public synchronized void setCentralOpsURL(String url) {
		centralOpsURL = url;
	}

	/** The services controller of this node. */
	public ServicesController getServer() {
		return ServicesControllerImpl.getInstance();
	}

	/**
	 * The rows of OPS_NODE_INFO as OpsNodeInfo by node name; null when the table is empty or
	 * cannot be read.
	 */
	public HashMap getAllNodesInfo() {
		HashMap map = null;
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "ops_allNodesInfo"));
			try {
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					if (map == null) {
						map = new HashMap();
					}
					OpsNodeInfo ni = new OpsNodeInfo();
					ni.nodeName = rs.getString(1);
					ni.opsURL = rs.getString(2);
					ni.nodeURL = rs.getString(3);
					Timestamp ts = rs.getTimestamp(4);
					if (ts != null) {
						ni.createTimestamp = ts.getTime();
					}
					ts = rs.getTimestamp(5);
					if (ts != null) {
						ni.heartbeatTimestamp = ts.getTime();
					}
					ni.token = rs.getInt(6);
					ni.nodeStatus = rs.getInt(7);
					ni.extendedStatus = rs.getString(8);
					ni.nodeRole = rs.getString(9);
					ni.nodeType = rs.getString(10);
					ni.basePort = rs.getInt(11);
					map.put(ni.nodeName, ni);
				}
				rs.close();
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			LogService.logException("OPS", "SERVER", "ERR_OpsServerRMIImpl21", e);
			map = null;
		} finally {
			if (conn != null) {
				JDBCService.freeConnection(conn);
			}
		}
		return map;
	}
}
