/*
 * Asks the OPS servers to clear a named cache and then broadcasts the refresh through
 * YFCRemoteUtils. Static settings read once at class load decide the mode: with OPS disabled only
 * the broadcast runs. In single-server mode only this server's OPS RMI object is called. In
 * cluster mode each node listed in OPS_NODE_INFO that is available and not reported down is
 * called. getOps resolves each node through JNDI, getAllNodesInfo reads the node table, and main
 * runs a refresh from the command line.
 */
package com.obbenor.woodstock.ops.server;

import com.obbenor.woodstock.ops.OpsNodeInfo;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.workflow.queue.ClusterScheduler;
import com.pelmevel.yfc.rmi.YFCRemoteUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;

public class OpsProxy {

	/**
	 * True only when the "cluster" property is exactly "true"; any other value, or none, selects
	 * single-server mode.
	 */
	private static boolean cluster = false;

	private static String servername = null;

	private static boolean disableOps = false;


  static {
    servername = Manager.getProperty("servername");
    String cl = Manager.getProperty("cluster");
    System.out.println("cluster = " + cl);
    if (cl != null && cl.equals("true")) {
      cluster = true;
    } else {
      cluster = false;
    }
		// Set when the system property sci.opsproxy.disable is "Y" in any case.
		disableOps = "Y".equalsIgnoreCase(System.getProperty("sci.opsproxy.disable")) ? true : false;	
  }
    
  public static void refreshCache(String cache_name) {

    OpsServerRMI osi = null;

    try {
    	if(disableOps) {
    		// Ops servers are skipped when disabled; the broadcast below still runs
    	}
    	else {
	      if (!cluster) {
	        if (LogService.out.debug) LogService.out.logDebug(" Running in single server env");
	        // An exception from clearCache here reaches the outer catch, which also skips the
	        // broadcast.
	        osi = getOps(servername);
	        if (osi != null) {
	          osi.clearCache(cache_name);
	          if (LogService.out.debug) LogService.out.logDebug(" Running in single server env - refresh completed");
	        }
	      } else {
	        if (LogService.out.debug) LogService.out.logDebug(" Running in cluster env");
	        HashMap nodeInfoMap = getAllNodesInfo();
	        // A null map means either no rows or a failed query; both skip the per-node calls.
	        if (nodeInfoMap == null) {
	          if (LogService.out.debug) LogService.out.logDebug(" Unable to get info from db");
	        } else {
	          Iterator iter = nodeInfoMap.keySet().iterator();
	          while (iter.hasNext()) {
	            String name = (String) iter.next();
	            OpsNodeInfo nodeInfo = (OpsNodeInfo) nodeInfoMap.get(name);
	            if (LogService.out.debug) LogService.out.logDebug(" Starting refresh for" + name);
	            boolean isNodeDown = false;
	            // The local node is never checked against ClusterScheduler; only the other nodes
	            // can be skipped as down.
	            if (!servername.equalsIgnoreCase(name)) {
	              isNodeDown = ClusterScheduler.isNodeDown(name);
	            }
	            // Only nodes whose status matches the OPS_AVAILABLE run level are called; a
	            // clearCache failure on one node is printed and the loop moves on.
	            if ((nodeInfo.getStatus() == OpsNodeInfo.getRunLevel("OPS_AVAILABLE")) && !isNodeDown) {
	              osi = getOps(name);
	              if (osi != null) {
	                try {
	                  osi.clearCache(cache_name);
	                } catch (Exception e) {
	                  e.printStackTrace();
	                }
	              }
	              if (LogService.out.debug) LogService.out.logDebug("  refresh completed for" + name);
	            }
	          }
	        }
	      }
    	}
    	// Broadcast the refresh whether single server or cluster
		YFCRemoteUtils.getInstance().broadcastCacheRefreshFromOps(cache_name);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Looks up "OpsServer_<name>" for that node and returns null on any lookup failure, which
   * callers treat as a node to skip.
   */
  private static OpsServerRMI getOps(String name) {
    try {
      return (OpsServerRMI) JNDIService.lookupRMI("OpsServer_" + name, name);
    } catch (Exception e) {
      System.out.println("Ops server " + name + " not available");
      return null;
    }
  }

  /**
   * Returns node info keyed by NODE_NAME, with later rows replacing earlier ones of the same name.
   * The map is created on the first row, so an empty table gives null, and any error also gives
   * null. Null timestamps leave those fields unset; the others are stored as epoch milliseconds.
   */
  public static HashMap getAllNodesInfo() {

    Connection conn = null;
    PreparedStatement psmt = null;
    ResultSet rs = null;
    HashMap map = null;
    Timestamp ts = null;
    String sql = "SELECT NODE_NAME, OPS_URL, NODE_URL, CREATE_TIMESTAMP, HEARTBT_TIMESTAMP, TOKEN, NODE_STATUS, EXTENDED_STATUS, ROLE " + " FROM OPS_NODE_INFO";
    try {
      conn = Conn.getConnection();
      psmt = conn.prepareStatement(sql);
      rs = psmt.executeQuery();
      while (rs.next()) {
        if (map == null) {
          map = new HashMap();
        }
        OpsNodeInfo nodeInfo = new OpsNodeInfo();
        nodeInfo.nodeName = rs.getString(1);
        nodeInfo.opsURL = rs.getString(2);
        nodeInfo.nodeURL = rs.getString(3);
        ts = rs.getTimestamp(4);
        if (ts != null) {
          nodeInfo.createTimestamp = ts.getTime();
        }
        ts = rs.getTimestamp(5);
        if (ts != null) {
          nodeInfo.heartbeatTimestamp = ts.getTime();
        }
        nodeInfo.token = rs.getInt(6);
        nodeInfo.nodeStatus = rs.getInt(7);
        nodeInfo.extendedStatus = rs.getString(8);
        nodeInfo.nodeRole = rs.getString(9);
        map.put(nodeInfo.nodeName, nodeInfo);
      }
    } catch (Exception e) {
      e.printStackTrace();
      map = null;
    } finally {
      try {
        if (rs != null)
          rs.close();
        if (psmt != null)
          psmt.close();
        if (conn != null)
          Conn.freeConnection(conn);
      } catch (SQLException e1) {
        System.out.println(" OpsServer RMI exception in finally");
      }
    }
    return map;
  }
  
  public static void main(String[] args) {
    String name = null;
    try {
      // One argument is the cache name; any other count prints the message and refreshes
      // "workflowdef".
      if (args.length == 1) {
        name = args[0];
      } else if (args.length > 1 || args.length == 0) {
        System.out.println("Too many arguments");
      }
      System.out.println(" Calling the OpsProxy calss");
      if (name == null) {
        refreshCache("workflowdef");
      } else {
        refreshCache(name);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
