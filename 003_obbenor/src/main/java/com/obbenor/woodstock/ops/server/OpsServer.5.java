package com.obbenor.woodstock.ops.server;

import com.obbenor.woodstock.ops.Ops;
import com.obbenor.woodstock.ops.OpsNodeInfo;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;
import com.obbenor.woodstock.util.frame.log.LogService;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class OpsServer implements Runnable {
	/**
	 * Must be loaded before setupOpsForNode runs; while it is null that method fails inside its
	 * try block and returns null.
	 */
	private static Properties opsProps = null;
	/**
	 * Maps each node name to the Properties loaded from that node's own properties file.
	 */
	private static Hashtable opssrv = new Hashtable();	
    
	/**
	 * Maps each node name to its Ops object; methods that find no entry for a node either report
	 * it inactive or fail inside their try blocks.
	 */
	private static Hashtable opsobj = new Hashtable();
    /**
     * Most calls are routed through the Ops object registered under this name, whatever node they
     * concern.
     */
    private static String primaryNode = "";    
    private static boolean clustered = false;
    private static boolean opsToken = false;
    /**
     * Read once when the class loads; only the value "true", in any case, turns on the HTTP check
     * for liberty nodes.
     */
    public static String updateAllNodesInfo = Manager.getProperty("updateAllNodesInfo");

    
    
    /**
     * This checks for the node Availability with AS node and
     * Returns false if the node is not running or else true
     * @param name The name of the node to be checked
     * @return true if the node is active, false otherwise
     */
    public static boolean isNodeActive(String name) {
		// A null name is never active.
		if(name != null) { 

			HashMap map = getAllNodesInfo();
			OpsNodeInfo oinfo = null;
			if(map != null){
				oinfo = (OpsNodeInfo)map.get(name);
			}
			// Do a ping, either (not clustered) behavior or existing cluster node that was started as ASI.
			if ((oinfo == null && !clustered) || (oinfo != null && oinfo.isASI())) {			
				Ops ops = (Ops)opsobj.get(name);
				// A name with no registered Ops object is logged and reported inactive.
				if(ops == null) {
					LogService.logError("OPS", "SERVER", "ERR_name1", new Object[]{"" +name});
					return false;
				}
				String status1 = ops.ping(name);
				if (LogService.out.debug) {
					LogService.logDebug("OPS", "SERVER", "DEB_Ping1", new Object[]{"" + status1});
				}
				// no ping result => node not available
				if (status1 == null) {
					return false;
				}
				return true;
			
			} else {
			
				// Liberty nodes are checked over HTTP instead of RMI stubs.
				if("true".equalsIgnoreCase(updateAllNodesInfo) && name.contains("libertyNode")){
					int port = oinfo.getBasePort();
					int lastIndex = oinfo.opsURL.lastIndexOf(':');
					String host = oinfo.opsURL.substring(0,lastIndex);
					String url = host+":"+port+"/B2BAPIs/svc/";	
					System.out.println("OpsNodeHeartbeatThread.doWork() "+"Checking liberty node status with URL:"+url);
					URL obj = null;
					HttpURLConnection con = null;
					int responseCode = 0;
					try{
						obj = new URL(url);
						con = (HttpURLConnection) obj.openConnection();					
						con.setRequestMethod("GET");					
						responseCode = con.getResponseCode();
						System.out.println("Response Code of Liberty Node is: "+responseCode);
					}catch(Exception e){				
						System.out.println("OpsNodeHeartbeatThread.doWork() "+"Exception while checking liberty status:"+e);					
						return false;						
					}
					// Any status other than 200, redirects included, counts as the node being
					// down.
					if(responseCode == HttpURLConnection.HTTP_OK){						
						return true;
					}
					return false;
				}
				else{
					
					// A failed lookup or any lookup exception marks the node inactive without
					// trying any other check.
					boolean status1 = true;
					try {
						OpsServerRMI osr = (OpsServerRMI) JNDIService.lookupRMI("OpsServer_"+name, name);
						if (osr == null) {
							status1 = false;
						}
					} catch (Exception ex) {
						status1 = false;
					}
					
					// the node counts as active only when its run level is OPS_AVAILABLE
					if (status1) {
						if (oinfo != null && oinfo.nodeStatus == OpsNodeInfo.getRunLevel("OPS_AVAILABLE")) {
							status1 = true;
						} else {
							status1 = false;
						}
					}
					return status1;
				}
			}
		}
		return false;
    }

    public static boolean register() {
        boolean status = false;
        String result = null;

        System.out.println("[" + (new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] Ops server register");
        
        Ops ops = (Ops)opsobj.get(primaryNode);
        System.out.println("[" + (new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] Ops server register name =" + primaryNode);
        result = ops.register(primaryNode, opsToken);

        // Only the exact reply "success" counts as registered; a null reply is a failure.
        if (result != null && result.equals("success")) {
            status = true;
        }
        
        return status;
    }

    public static ArrayList getNodeRoles() {
		Connection conn = null;
	    java.sql.PreparedStatement psmt = null;
	    java.sql.ResultSet rs = null;
	    ArrayList rlist = new ArrayList();
		
	    try {
			conn = Conn.getConnection("dbNoTransPool");
			psmt = conn.prepareStatement("SELECT DISTINCT ROLE FROM OPS_NODE_INFO");
	
			rs = psmt.executeQuery();
	
			if (rs != null) {
			    while (rs.next()) {
					// Null and empty roles are skipped, so the list holds only real role names.
					if((rs.getString(1) != null) && (!rs.getString(1).equals(""))){
					    rlist.add(rs.getString(1));
					}				    
			    }
			}
	    } catch (Exception e) {
			e.printStackTrace();
			System.out.println(" OpsServer exception in getNodeRoles()");
	    } finally {
			try {
			    if (psmt != null) psmt.close();
			    if (rs != null) rs.close();
			    if (conn != null) {
				Conn.freeConnection(conn, "dbNoTransPool");
			    }
			} catch (java.sql.SQLException e) {
			    e.printStackTrace();
			    System.out.println(" OpsServer exception in getNodeRoles() finally");
			}
	    }
	    
	    return rlist;
    }

    public static HashMap getAllNodesInfo() {
		Connection conn = null;
	    java.sql.PreparedStatement psmt = null;
	    java.sql.ResultSet rs = null;
	    HashMap map = null;
	    java.sql.Timestamp ts = null;
	    
	    String sql = "SELECT NODE_NAME, OPS_URL, NODE_URL, CREATE_TIMESTAMP," + 
			" HEARTBT_TIMESTAMP, TOKEN, NODE_STATUS, EXTENDED_STATUS, ROLE, NODE_TYPE, BASE_PORT FROM OPS_NODE_INFO";
	    
	    try {
			conn = Conn.getConnection("dbNoTransPool");
			psmt = conn.prepareStatement(sql);
			rs = psmt.executeQuery();
			
			while(rs.next()){
			    // The map is created only when the first row arrives, so an empty OPS_NODE_INFO
			    // table or a failure before the first row returns null, not an empty map.
			    if(map == null){
			    	map = new HashMap();
			    }
			    
			    OpsNodeInfo nodeInfo = new OpsNodeInfo();
			    nodeInfo.nodeName = rs.getString(1);
			    nodeInfo.opsURL = rs.getString(2);
			    nodeInfo.nodeURL = rs.getString(3);
			    
			    ts = rs.getTimestamp(4);
			    nodeInfo.createTimestamp = (long)ts.getTime() + (ts.getNanos()/1000000);
			    
			    ts = rs.getTimestamp(5);
			    // A null heartbeat leaves the field at its default value.
			    if(ts != null){
			    	nodeInfo.heartbeatTimestamp = (long)ts.getTime() + (ts.getNanos()/1000000);
			    }
			    
			    nodeInfo.token = rs.getInt(6);
			    nodeInfo.nodeStatus = rs.getInt(7);			    			    
			    nodeInfo.extendedStatus = rs.getString(8);
			    nodeInfo.nodeRole = rs.getString(9);
			    nodeInfo.nodeType = rs.getString(10);
			    nodeInfo.basePort = rs.getInt(11);
			    
			    // Rows are keyed by node name, so a repeated name keeps only the last row read.
			    map.put(nodeInfo.nodeName, nodeInfo);
			}
	    } catch(Exception e){
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_OpsServerRMIImpl21", e);
	    } finally{
			try {
			    if (rs != null) rs.close();
			    if (psmt != null) psmt.close();
			    if (conn != null) {
			    	Conn.freeConnection(conn, "dbNoTransPool");
			    }
			} catch (java.sql.SQLException e) {
			    System.out.println(" OpsServer RMI exception in finally");
			}
	    }
	    
	    
	    return map;
    }
    
    public static HashMap getAllNodesInfo(String nodeName) {
	    Ops ops = null;
	    
	    HashMap nodeInfo = null;
	    try {
		// Returns null when no Ops object is registered for the name or the call throws.
		if (opsobj != null) {
		    ops = (Ops)opsobj.get(nodeName);
		    if (ops != null) {
			    nodeInfo = ops.getAllNodesInfo(nodeName);
			}
		    
		}
		
	    } catch (Exception e) {
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_getAllNodeInfo", e);
	    }
	    
	    return nodeInfo;
    }

    public static boolean releaseLock(String lockname) {
        // Passes -1 for clearOnStartup, which goes to the Ops call as the string "-1".
        return releaseLock(lockname, -1);
    }

    public static boolean releaseLock(String lockname, int clearOnStartup) {
		boolean releaseLock = false;
		try {
		    Ops ops = (Ops)opsobj.get(primaryNode);
		    releaseLock = ops.releaseLock(primaryNode, lockname, String.valueOf(clearOnStartup));
		} catch (Exception e) {
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_getAllNodeInfo1", e);
		}
		return releaseLock;
    }
    
    public static String updateServer(String _node, String servername) {
		System.out.println("[" + (new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] opsServer.updateServer name="+_node+ " role="+servername);

        String result = null;
        StringBuffer results = new StringBuffer();		
	    try {
	    	System.out.println("[" + (new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] opsServer.updateServer on servername="+_node+ " name="+_node+ " role="+servername);
	    	
	    	// Inactive nodes are not contacted, and the method then returns an empty string; a
	    	// null result from an active node is appended as the text "null".
	    	if (isNodeActive(_node)) {
				Ops ops = (Ops)opsobj.get(_node);
				result = ops.updateServer(_node, _node, servername);
				System.out.println("[" + (new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] opsServer.updateServer result ="+result);
				results.append(result);
		    }
	    	
	    	
		} catch (Exception e) {
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_OpsServer14", e);
		}		
	    return results.toString();		
    }

    
    public static String startSchedulesOnFailOver(String name) {
        String result = null;
        Ops ops = null;
        // When no other node holds the next lock, the schedules start on the primary node instead.
        String nodename = getNextActiveLockNode();

        if (nodename == null) {
            nodename = primaryNode;
        }

        try {
		
        	System.out.println("[" + (new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] opsServer.startSchedulesOnFailOver nodename="+nodename+ " name="+name+ " primaryNode="+primaryNode);		
        	
        	ops = (Ops)opsobj.get(nodename);
			result = ops.startSchedulesOnFailOver(nodename, name);
			
			if (result != null && result.equals("success")) {
	            return result;
	        } else {
	            // A result other than "success" from the chosen node is retried once on the
	            // primary node, and the primary's result is what gets returned.
	            try {
	                LogService.logError("OPS", "SERVER", "ERR_startSchedulesOnFailOver");
	                ops = (Ops)opsobj.get(primaryNode);
	                result = ops.startSchedulesOnFailOver(primaryNode, name);
	            } catch (Exception ex) {
	                LogService.logException("OPS", "SERVER", "ERR_startSchedulesOnFailOver1", ex);
	            }
	        }
		} catch (Exception e) {
			LogService.logException("OPS", "SERVER", "ERR_startSchedulesOnFailOver11", e);
		}	
        return result;
    }

    public static String startSchedulesOnFailOver(String name, String selectNode) {
        String result = null;
        String nodename = null;
        Ops ops = null;

        // A null selectNode sends the request to the primary node.
        if (selectNode == null) {
            nodename = primaryNode;
        } else {
            nodename = selectNode;
        }

        try {
		
        	System.out.println("[" + (new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] opsServer.startSchedulesOnFailOver nodename="+nodename+ " name="+name+ " primaryNode="+primaryNode);		
        	
        	ops = (Ops)opsobj.get(nodename);
			result = ops.startSchedulesOnFailOver(nodename, name);
		} catch (Exception e) {
			LogService.logException("OPS", "SERVER", "ERR_startSchedulesOnFailOver11", e);
			// Any exception is reported to the caller as "failure" rather than null.
			result = "failure";
		}	
        return result;
    }

    public static boolean fireAbnormalEvent(String subSystem, String eventId, String summary) {
	boolean isFired = false;
	try {
	    Ops ops = (Ops)opsobj.get(primaryNode);
	    isFired = ops.fireAbnormalEvent(primaryNode, subSystem, eventId, summary);
	} catch (Exception e) {
		e.printStackTrace();
		LogService.logException("OPS", "SERVER", "ERR_fireAbnormalEvent", e);
	}
	return isFired;
    }

    public static boolean fireNormalEvent(String subSystem, String eventId, String summary) {
	boolean isFired = false;
	try {
	    Ops ops = (Ops)opsobj.get(primaryNode);
	    isFired = ops.fireNormalEvent(primaryNode, subSystem, eventId, summary);
	} catch (Exception e) {
		e.printStackTrace();
		LogService.logException("OPS", "SERVER", "ERR_fireNormalEvent", e);
	}
	return isFired;
    }
    
    public static boolean updateOpsNodeInfo(OpsNodeInfo opsInfo) {
        return updateOpsNodeInfo(primaryNode, opsInfo);
    }
    
    public static boolean updateOpsNodeInfo(String nodeName, OpsNodeInfo opsInfo) {
	boolean nodeInfo = false;
	
	try {
	    Ops ops = (Ops)opsobj.get(primaryNode);
	    if(ops != null){
	    	nodeInfo = ops.updateOpsNodeInfo(primaryNode, opsInfo);
	    } 
	} catch (Exception e) {
		e.printStackTrace();
		LogService.logException("OPS", "SERVER", "ERR_updateOpsNodeInfo", e);
	}
			
	return nodeInfo;
    }

    public static String getServerInfo(String srvname) {
        String xmlrep = "";
        Ops ops = null;
        try {
            ops = (Ops)opsobj.get(primaryNode);
            xmlrep = ops.getServerInfo(srvname);
        } catch (Exception e) {
        	e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_getServerInfo", e);
        }
        return xmlrep;
    }
    
    public static String getQueueWatcherInfo(String srvname, String queuename) {
        String xmlrep = "";
        Ops ops = null;
        try {
            ops = (Ops)opsobj.get(primaryNode);
            xmlrep = ops.getQueueWatcherInfo(srvname, queuename);
        } catch (Exception e) {
        	e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_getQueueWatcherInfo", e);
        }
        return xmlrep;
    }
    
    
    public static boolean lockAndAcquireToken(OpsNodeInfo opsInfo) {
    	boolean ret = false;
	    
		try {
		    Ops ops = (Ops)opsobj.get(primaryNode);
		    ret = ops.lockAndAcquireToken(primaryNode, opsInfo);
		} catch (Exception e) {
			e.printStackTrace();
			LogService.logException("OPS", "SERVER", "ERR_getAllNodeInfo2", e);
		}
		return ret;
    }
    
    // Loads the node's ops settings from the multinode properties and registers a new Ops object for it.
	public static String setupOpsForNode(String nodeName) {
		
		try{
			System.out.println("["+	(new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] I am in setupOpsForNode fro name="+nodeName);  			
			Properties prop=null;
			String propPath = (String) opsProps.getProperty("prop_dir");								
			String clusterPropPath = opsProps.getProperty("multinodesProperties");				
			String nodePropDir = null;
			Properties p = null;
			// An explicit multinodesProperties path wins; otherwise the file is looked up under
			// prop_dir.
			if(clusterPropPath==null)
				p = Manager.loadProperties(propPath+File.separator+"multinodesCentralOps.properties");
			else
				p = Manager.loadProperties(clusterPropPath);								
			String temp = null;
			temp = p.getProperty(nodeName+".servername");
			// Properties rejects a null value, so a node missing any of these keys in the
			// multinode file throws here; the catch below then makes the method return null and no
			// Ops object is registered.
			opsProps.setProperty(nodeName+".servername",temp);
			temp = p.getProperty(nodeName+".displayname");
			opsProps.setProperty(nodeName+".displayname",temp);
			temp = p.getProperty(nodeName+".properties");
			opsProps.setProperty(nodeName+".properties",temp);
			temp = p.getProperty(nodeName+".classname");
			opsProps.setProperty(nodeName+".classname",temp);
			temp = p.getProperty(nodeName+".servertype");
			
			opsProps.setProperty(nodeName+".servertype",temp);
			
			temp = p.getProperty(nodeName+".jndi");
			opsProps.setProperty(nodeName+".jndi",temp);
	
			prop = Manager.loadProperties(opsProps.getProperty(nodeName+".properties"));
			opssrv.put(nodeName, prop);
			// Overwrites the servertype just copied from the multinode file, so every node set up
			// here is treated as an app server.
			opsProps.put(nodeName+".servertype","APPSERVER");
	
			Ops newOps = (Ops) Class.forName(opsProps.getProperty(nodeName+".classname")).newInstance();
			
			// The node is registered before setProperties, so the object holds the complete table
			// of per-node properties, its own entry included.
			opsobj.put(nodeName, newOps);
			
			System.out.println("setupOpsForNode opsobj.put name="+nodeName);				
			newOps.setProperties(opssrv);				
			
			// Every setup resets the shared ops URL.
			Ops.opsUrl = getOpsURL();
			System.out.println("["+	(new java.sql.Timestamp(System.currentTimeMillis())).toString()+ "] I am in setupOpsForNode returning");  						
			// The node's url setting is returned; any failure during setup returns null instead.
			return prop.getProperty("url");					
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
			
	}
	
}
