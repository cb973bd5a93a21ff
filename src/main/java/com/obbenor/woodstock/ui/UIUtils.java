/*
 * Registers and reads Liberty node rows in the OPS_NODE_INFO table and builds property UI links
 * from them. ensureNodeExists inserts a row named after the si_config NODE_NAME plus
 * "_libertyNode" unless doesDBRowExist already finds one, and generatePropertyUIHyperlinks loads
 * every LIBERTY row through getAllLibertyNodeDetails and links only the row with that same name.
 * The si_config properties are read once when the class loads and shared by these methods.
 * Database errors are printed or logged rather than thrown, so callers get a partial or empty
 * list, false, or no insert.
 */
package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jdbc.ConnectionService;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class UIUtils {

	/**
	 * Used only by getJndiUrl, whose result is stored as JNDI_URL of the inserted node row.
	 */
	private static int _port = 12345;
	private static final Properties noappProps = Manager.getProperties("noapp");
	private static final Properties siEnvProps = Manager.getProperties("si_config");
	
	/**
	 * This method fetches all the Liberty nodes details
	 * @return the Liberty nodes; empty if none were found or the query failed
	 */

	public static List<OpsNodeInfo> getAllLibertyNodeDetails() {
		Connection conn = null;
		PreparedStatement psmt = null;
		List<OpsNodeInfo> nodesList = new ArrayList<OpsNodeInfo>();
		ResultSet rs = null;
		// Columns are read by name; if reading fails partway, the rows added before the failure
		// are still returned.
		String sql = "SELECT * FROM OPS_NODE_INFO WHERE NODE_TYPE = 'LIBERTY'";

		try {
			conn = ConnectionService.getInstance().getConnection();
			psmt = conn.prepareStatement(sql);
			rs = psmt.executeQuery();
			while (rs.next()) {
				OpsNodeInfo nodeInfo = new OpsNodeInfo();
				nodeInfo.setNodeName(rs.getString("NODE_NAME"));
				nodeInfo.setOpsUrl(rs.getString("OPS_URL"));
				nodeInfo.setNodeUrl(rs.getString("NODE_URL"));
				nodeInfo.setToken(rs.getString("TOKEN"));
				nodeInfo.setNodeStatus(rs.getString("NODE_STATUS"));
				nodeInfo.setJndiUrl(rs.getString("JNDI_URL"));
				nodeInfo.setExtendedStatus(rs.getString("EXTENDED_STATUS"));
				nodeInfo.setRole(rs.getString("ROLE"));
				nodeInfo.setNodeType(rs.getString("NODE_TYPE"));
				nodeInfo.setBasePort(rs.getString("BASE_PORT"));
				nodeInfo.setNodeIp(rs.getString("NODE_IP"));
				nodesList.add(nodeInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (BaseUIGlobals.out != null)
				BaseUIGlobals.out.logException("Exception while getting getAllLibertyNodeDetails() : ", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
				if (BaseUIGlobals.out != null)
					BaseUIGlobals.out.logException("Exception in getAllLibertyNodeDetails() : while closing rs : ", e);
			}
			try {
				if (psmt != null)
					psmt.close();
			} catch (SQLException e) {
				if (BaseUIGlobals.out != null)
					BaseUIGlobals.out.logException("Exception in getAllLibertyNodeDetails() : while closing pstmt : ", e);
			}
			// The connection is handed back to ConnectionService after the result set and
			// statement are closed.
			if (conn != null) {
				ConnectionService.getInstance().freeConnection(conn);
				conn = null;
			}
		}
		return nodesList;

	}

	/**
	 * This method generates the property UI links for this node's Liberty entry,
	 * built from the IP of the given server and the base port of the Liberty node.
	 */
	public static Set<String> generatePropertyUIHyperlinks(String serverName) throws UnknownHostException {
		List<OpsNodeInfo> nodesList = getAllLibertyNodeDetails();
		URL netUrl;
		String libertyHostIp;
		// A Set, so identical links from several matching rows collapse into one.
		Set<String> urlList = new HashSet<String>();
		// Resolved before the loop; a null or unresolvable server name throws UnknownHostException
		// and no links are built.
		String hostServerIP = getHostIp(serverName);
		// Must equal the name ensureNodeExists inserts, or no row will match.
		String newNodeName = siEnvProps.getProperty("NODE_NAME") + "_libertyNode";
		for (OpsNodeInfo node : nodesList) {

			if (node.getNodeUrl() != null) {
				try {
					netUrl = new URL(node.getNodeUrl());
					// The resolved Liberty IP only feeds the printout; an unresolvable host in the
					// node URL throws into the catch and that row is skipped.
					libertyHostIp = UIUtils.getHostIp(netUrl.getHost());
					System.out.println("\n \n hostServerIP = " + hostServerIP + " & libertyHostIp = " + libertyHostIp);
					if (newNodeName.equalsIgnoreCase(node.getNodeName())) {
						StringBuffer url = new StringBuffer(netUrl.getProtocol()).append("://").append(hostServerIP).append(":")
								.append(node.getBasePort()).append("/propertyUI/app");
						urlList.add(url.toString());
						System.out.println("URL GENERated " + url.toString());
					}
				} catch (Exception e) {
					if (BaseUIGlobals.out != null)
						BaseUIGlobals.out
								.logException(
										"Exception while evaluating node url : will be skipping this record and continue", e);
				}
			}
		}

		return urlList;
	}

	public static void ensureNodeExists() {
		String newNodeName = siEnvProps.getProperty("NODE_NAME") + "_libertyNode";
		Connection conn = null;
		PreparedStatement psmt = null;
		// FIRST CHECK TO SEE IF THE NODE ALREADY EXISTS, IF NOT THEN ADD IT!!!
		if (!doesDBRowExist(newNodeName)) {
			try {
				conn = Conn.getConnection();
				psmt = conn
						.prepareStatement("INSERT INTO OPS_NODE_INFO (NODE_NAME, OPS_URL, NODE_URL, CREATE_TIMESTAMP, HEARTBT_TIMESTAMP, TOKEN, NODE_STATUS, JNDI_URL, EXTENDED_STATUS, ROLE, NODE_TYPE, BASE_PORT) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
				psmt.setString(1, newNodeName);
				// OPS_URL and NODE_URL use the short host name from getHostname with the OPS_PORT
				// and PORT1 ports.
				psmt.setString(2, "http://" + getHostname() + ":" + siEnvProps.getProperty("OPS_PORT"));
				psmt.setString(3, "http://" + getHostname() + ":" + siEnvProps.getProperty("PORT1"));
				psmt.setTimestamp(4, new Timestamp(new Date().getTime()));
				psmt.setTimestamp(5, new Timestamp(new Date().getTime()));
				psmt.setInt(6, 0);
				psmt.setInt(7, 200);
				psmt.setString(8, getJndiUrl());
				psmt.setString(9, "OPS_AVAILABLE: Active");
				psmt.setNull(10, Types.VARCHAR);
				psmt.setString(11, "LIBERTY");
				// A missing or non-numeric LIBERTY_PORT throws NumberFormatException here, caught
				// below, so no row is inserted.
				psmt.setInt(12, Integer.parseInt(siEnvProps.getProperty("LIBERTY_PORT")));
				psmt.executeUpdate();

			} catch (Exception e) {
				e.printStackTrace();
				// Skips the confirmation message; the finally block still releases the statement
				// and connection.
				return;
			} finally {
				try {
					if (psmt != null)
						psmt.close();
				} catch (SQLException e) {
				}

				try {
					if (conn != null) {
						Conn.freeConnection(conn);
						conn = null;
					}
				} catch (Exception ex) {
				}
			}
		}
		// Not printed when the insert failed.
		System.out.println("Confirmed Liberty node existence in database.");
	}

	private static String getHostname() {
		String host = "";
		try {
			host = InetAddress.getLocalHost().getCanonicalHostName();

			if (host != null) {
				// Keeps only the first dot separated label, so "app01.example.com" becomes
				// "app01"; a name without dots is kept whole.
				String pieces[] = host.split("\\.");

				if (pieces.length > 1) {

					host = pieces[0];

				}
			}
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();
		}

		// Falls back to "localhost" when the lookup failed or gave an empty name.
		if ((host == null) || (host.length() == 0)) {
			host = "localhost";
		}

		return host;
	}

	/**
	 * @return the RMI JNDI url on localhost
	 */
	private static String getJndiUrl() {

		return "rmi://localhost:" + _port;
	}

	private static boolean doesDBRowExist(String nodeName) {
		Connection conn = null;
		PreparedStatement psmt = null;
		boolean exists = false;

		try {
			conn = Conn.getConnection();
			psmt = conn.prepareStatement("SELECT * FROM OPS_NODE_INFO WHERE NODE_NAME=?");
			psmt.setString(1, nodeName);
			psmt.execute();
			ResultSet results = psmt.getResultSet();

			// One matching row is enough; any error leaves exists false, so ensureNodeExists then
			// tries the insert.
			if (results != null && results.next()) {
				exists = true;
				System.out.println(" doesDBRowExist = record found.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (psmt != null)
					psmt.close();
			} catch (SQLException e) {
			}

			try {
				if (conn != null) {
					Conn.freeConnection(conn);
					conn = null;
				}
			} catch (Exception ex) {
			}
		}

		return exists;
	}

	public static String getHostIp(String hostName) throws UnknownHostException {

		// Rejects null explicitly, since InetAddress.getByName(null) would resolve the loopback
		// address instead.
		if (hostName == null) {
			throw new UnknownHostException("Host Name not specified");
		}
		InetAddress address = InetAddress.getByName(hostName);

		return address.getHostAddress();
	}

}
