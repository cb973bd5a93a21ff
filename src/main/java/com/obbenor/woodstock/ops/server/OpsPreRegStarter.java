/*
 * Registers this server as a node in the OPS_NODE_INFO table once the root passphrase becomes
 * available, as a Runnable meant to run on its own thread. run blocks on the passphrase check and
 * then calls addMeToOpsNodeInfoTable. That method reads the JNDI provider URL and derives the node
 * URL, ports and IP from configuration. It then updates the node's existing row or inserts a new
 * one. The update path also records whether the stored JNDI URL changed, which
 * isJndiContextRefreshRequired reports, so that flag should be read only after registration
 * finishes.
 */
package com.obbenor.woodstock.ops.server;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

public class OpsPreRegStarter implements Runnable {

	/**
	 * Key of this node's OPS_NODE_INFO row; url1 is stored as OPS_URL and url2 supplies NODE_URL.
	 */
	String server_name;
	String url1;
	String url2;
	boolean token;
	String jndiPath = null;
	/**
	 * Stored as NODE_TYPE; stays "ASI" unless the six-argument constructor supplies a type.
	 */
	String type = "ASI";
	/**
	 * Filled by addMeToOpsNodeInfoTable from java.naming.provider.url and written as JNDI_URL;
	 * null until then.
	 */
	String jndiURL = null;

	/**
	 * Set only on the update path, when the new JNDI URL is non-null and differs, ignoring case,
	 * from the one stored before.
	 */
	private boolean needsJNDIContextRefresh = false;

	public OpsPreRegStarter(String server_name, String url1, String url2,
			boolean token) {
		this.server_name = server_name;
		this.url1 = url1;
		this.url2 = url2;
		this.token = token;
	}

	public OpsPreRegStarter(String server_name, String url1, String url2,
			boolean token, String jndi) {
		this.server_name = server_name;
		this.url1 = url1;
		this.url2 = url2;
		this.token = token;
		this.jndiPath = jndi;
	}

	public OpsPreRegStarter(String server_name, String url1, String url2,
			boolean token, String jndi, String nodeType) {
		this.server_name = server_name;
		this.url1 = url1;
		this.url2 = url2;
		this.token = token;
		this.jndiPath = jndi;
		type = nodeType;
	}

	public void run() {
		System.out
				.println("WAITING FOR rootPassphrase to be set in oprs.addMeToOpsNodeInfoTable");

		// Wait until the root passphrase is set before registering the node
		while (!PrivateKeyInfo.rootPassphraseIsSetWait(100)) {
			// Polls with a 100 ms pause; an interrupt is swallowed, so the loop ends only once the
			// check returns true.
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				CommonUtil.noop();
			}
			System.out.print(".");
		}
		System.out.println("rootPassphrase set in ops.setrootPassphrase");

		addMeToOpsNodeInfoTable();
	}

	public void addMeToOpsNodeInfoTable() {

		// Properties are loaded in two steps: the first set (the "jndiService" properties, or the
		// file at jndiPath) only names, under key "default", the file that holds the JNDI
		// settings.
		Properties jndiProps = null;
		if (jndiPath == null) {
			Properties tmp = Manager.getProperties("jndiService");
			jndiProps = Manager.loadProperties(tmp.getProperty("default"));
		} else {
			Properties tmp = Manager.loadProperties(jndiPath);
			jndiProps = Manager.loadProperties(tmp.getProperty("default"));
		}

		jndiURL = jndiProps.getProperty("java.naming.provider.url");

		PreparedStatement pstmt1 = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		boolean nodeExist = false;

		try {
			conn = Conn.getConnection("dbNoTransPool");

			// A missing url2 becomes "N/A", which has no host, so the FQDN step below returns it
			// unchanged.
			if (url2 == null)
				url2 = "N/A";
			int index = url2.indexOf("/dashboard");
			// The node URL is the part of url2 before /dashboard
			String node_url = url2;
			if (index != -1) {
				node_url = url2.substring(0, index);
			}
			node_url = replaceHostNameWithFqdn(node_url);

			System.out.println("node_url " + node_url);

			System.out.println("server_name  " + server_name);

			int basePort = OpsUtil.getBasePort(server_name, node_url);

			Properties siEnvProps = Manager.getProperties("si_config");

			// Integer.parseInt throws NumberFormatException for a missing or non-numeric property;
			// that is not an SQLException, so it leaves this method after the finally block frees
			// the connection.
			int jgroupWfcPort = Integer.parseInt(siEnvProps
					.getProperty("MULTICAST_NODE_PORT1"));
			int jgroupNotbusPort = Integer.parseInt(siEnvProps
					.getProperty("MULTICAST_NODE_PORT2"));
			int jgroupLockPORT = Integer.parseInt(siEnvProps
					.getProperty("MULTICAST_NODE_PORT3"));

			// Any server name containing "ac" in any case uses only its own notify-bus port from
			// "<server_name>_MCAST_BINDPORT"; the other two ports become 0.
			if (server_name != null && server_name.toLowerCase().indexOf("ac") > -1) {

				jgroupWfcPort = 0;
				jgroupNotbusPort = Integer.parseInt(siEnvProps
						.getProperty(server_name + "_MCAST_BINDPORT"));
				jgroupLockPORT = 0;
			}

			// HOST_ADDR overrides the address; if it is unset and the local host cannot be
			// resolved, NodeIp stays null and is written as NULL.
			String NodeIp = siEnvProps.getProperty("HOST_ADDR");
			if (NodeIp == null) {
				try {
					NodeIp = InetAddress.getLocalHost().getHostAddress();

				} catch (UnknownHostException e) {
					e.printStackTrace();
					LogService.logException("OPS",
							"SERVER", "NODE IP Unavailable", e);

				}
			}

			// This lookup both decides between update and insert and captures the old JNDI URL for
			// the change check.
			pstmt = conn
					.prepareStatement("SELECT NODE_NAME, JNDI_URL FROM OPS_NODE_INFO WHERE NODE_NAME=?");
			pstmt.setString(1, server_name);

			rs = pstmt.executeQuery();
			String oldJndiUrl = null;
			if (rs.next()) {
				nodeExist = true;
				oldJndiUrl = rs.getString("JNDI_URL");
			}

			// The node info existed
			if (nodeExist) {
				// Every registration resets CREATE_TIMESTAMP and HEARTBT_TIMESTAMP to now, and
				// sets TOKEN and NODE_STATUS to 0 with EXTENDED_STATUS "OPS_STARTING".
				pstmt1 = conn
						.prepareStatement("UPDATE OPS_NODE_INFO SET OPS_URL=?, NODE_URL=?, JNDI_URL=?, CREATE_TIMESTAMP =?, HEARTBT_TIMESTAMP=?, TOKEN=?, NODE_STATUS=?, EXTENDED_STATUS=?,NODE_TYPE=?, BASE_PORT=?,JGROUP_WFC_PORT=?,JGROUP_NOTBUS_PORT=?,JGROUP_LOCK_PORT=?,NODE_IP=? WHERE NODE_NAME=?");
				pstmt1.setString(1, url1);
				pstmt1.setString(2, node_url);
				pstmt1.setString(3, jndiURL);
				pstmt1.setTimestamp(4, new java.sql.Timestamp(System
						.currentTimeMillis()));
				pstmt1.setTimestamp(5, new java.sql.Timestamp(System
						.currentTimeMillis()));
				pstmt1.setInt(6, 0);
				pstmt1.setInt(7, 0);
				pstmt1.setString(8, "OPS_STARTING");
				pstmt1.setString(9, type);
				pstmt1.setInt(10, basePort);
				// On update a port of 0 or less is stored as SQL NULL, so the "ac" nodes get NULL
				// WFC and lock ports.
				if (jgroupWfcPort > 0) {
					pstmt1.setInt(11, jgroupWfcPort);
				} else {
					pstmt1.setNull(11, Types.INTEGER);

				}
				if (jgroupNotbusPort > 0) {
					pstmt1.setInt(12, jgroupNotbusPort);
				} else {
					pstmt1.setNull(12, Types.INTEGER);
				}

				if (jgroupLockPORT > 0) {
					pstmt1.setInt(13, jgroupLockPORT);
				} else {
					pstmt1.setNull(13, Types.INTEGER);
				}

				pstmt1.setString(14, NodeIp);
				pstmt1.setString(15, server_name);
				pstmt1.executeUpdate();
				
				// equalsIgnoreCase returns false for a null old value, so a first JNDI URL on an
				// existing row also asks for a refresh.
				if(jndiURL!= null && !jndiURL.equalsIgnoreCase(oldJndiUrl)) {
					needsJNDIContextRefresh = true;
				}
			} else {
				String sql = "INSERT INTO  OPS_NODE_INFO (NODE_NAME, OPS_URL, NODE_URL, JNDI_URL, CREATE_TIMESTAMP,HEARTBT_TIMESTAMP,  TOKEN , NODE_STATUS, EXTENDED_STATUS, NODE_TYPE, BASE_PORT,JGROUP_WFC_PORT,JGROUP_NOTBUS_PORT,JGROUP_LOCK_PORT,NODE_IP) VALUES  ( ?,  ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?)";
				pstmt1 = conn.prepareStatement(sql);
				pstmt1.clearParameters();
				pstmt1.setString(1, server_name);
				pstmt1.setString(2, url1);
				pstmt1.setString(3, node_url);
				pstmt1.setString(4, jndiURL);
				pstmt1.setTimestamp(5, new java.sql.Timestamp(System
						.currentTimeMillis()));
				pstmt1.setTimestamp(6, new java.sql.Timestamp(System
						.currentTimeMillis()));
				pstmt1.setInt(7, 0);
				pstmt1.setInt(8, 0);
				pstmt1.setString(9, "OPS_STARTING");
				pstmt1.setString(10, type);
				pstmt1.setInt(11, basePort);
				// Unlike the update path, the insert writes the port values as given, so zero
				// ports are stored as 0 rather than NULL.
				pstmt1.setInt(12, jgroupWfcPort);
				pstmt1.setInt(13, jgroupNotbusPort);
				pstmt1.setInt(14, jgroupLockPORT);
				pstmt1.setString(15, NodeIp);

				pstmt1.executeUpdate();
			}

		} catch (SQLException e) {
			// SQL errors are only printed and logged; the method returns normally with no retry.
			e.printStackTrace();
			LogService.logException("OPS",
					"SERVER", "ERR_database", e);
		} finally {
			// Cleanup errors are only printed and logged.
			try {

				if (pstmt != null) {
					pstmt.close();
				}

				if (pstmt1 != null) {
					pstmt1.close();
				}
				if (rs != null) {
					rs.close();
				}
				if (conn != null) {
					Conn.freeConnection(conn, "dbNoTransPool");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				LogService.logException("OPS",
						"SERVER", "ERR_database", ex);
			}

		}
	}

	private String replaceHostNameWithFqdn(String node_url) {

		String fqdnNodeUrl = node_url;

		try {
			URI uri = new URI(node_url);
			String hostName = uri.getHost();

			if (hostName.indexOf(".") == -1) {
				String fqdnHostName = InetAddress.getLocalHost()
						.getCanonicalHostName();
				fqdnNodeUrl = fqdnNodeUrl.replaceAll(hostName, fqdnHostName);

			}
		} catch (Exception ex) {
			LogService.logException("OPS",
					"SERVER",
					"Failed to get the fully qualified node url", ex);
			fqdnNodeUrl = node_url;
		}
		return fqdnNodeUrl;
	}
	
	/**
	 * Meaningful only after addMeToOpsNodeInfoTable has run; false before that and whenever the
	 * row was newly inserted.
	 */
	public boolean isJndiContextRefreshRequired() {
		return needsJNDIContextRefresh;
	}

}
