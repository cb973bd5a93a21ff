/*
 * Periodically polls the cluster's node records through OpsServer, refreshes heartbeats, and
 * decides for each node whether it is up. It records each node's last known state in opsStatus, a
 * table from node name to Boolean. run waits for the root passphrase, then repeats doWork and
 * sleeps until stopHeartbeat is called or OpsServer reports shutdown. Each doWork pass registers
 * unseen nodes through processNewNode and probes tracked nodes with isActive. On an
 * active/inactive transition it alerts, fails schedules over through processFailOver and moves the
 * token. The firstTime flag changes token and failover handling until a pass finishes without
 * error.
 */
package com.obbenor.woodstock.ops.server;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.woodstock.ops.OpsNodeInfo;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.workflow.engine.ASIWorkFlowEngineRMI;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

class OpsNodeHeartbeatThread implements Runnable {
	
	/**
	 * Node name to Boolean, where true means the node was seen active on the previous pass.
	 * Transitions are detected by comparing a fresh probe against this value.
	 */
	private Hashtable opsStatus = new Hashtable();
	/**
	 * Seconds to sleep between passes; run multiplies it by 1000.
	 */
	private int heartbeat=60; // 1 min
	/**
	 * Seconds isActive waits before each recheck of a node that looks down.
	 */
	private int nodeStatusCheckInterval = 5; // 5 sec
	/**
	 * Volatile so a stopHeartbeat call from another thread is seen by the loop in run.
	 */
	private volatile boolean continueProcess=true;
	/**
	 * True until a pass of doWork reaches its end inside the try. It gates token handover in
	 * processNewNode, the alert and token acquisition in doWork, and the failover target in
	 * processFailOver.
	 */
	private boolean firstTime=true;
	private HashMap oldNodeInfoMap=null;
	/**
	 * When "false", only the primary node's heartbeat is written. Any other value, including
	 * unset, writes a heartbeat for every node. Only "true" also lets doWork write active/inactive
	 * status for non-ASI nodes.
	 */
	public static String updateAllNodesInfo = Manager.getProperty("updateAllNodesInfo");
    public static boolean cluster = false;
    
    static {
    	String clusterProp = Manager.getProperty("cluster");
    	if (clusterProp == null) {
    		cluster = false;
        } else {
        	// Parsed with Boolean, so only "true" in any letter case enables cluster mode; any
        	// other text yields false.
        	cluster = new Boolean(clusterProp).booleanValue();
        }
    }

	/**
	 * Creates a new node heartbeat object using
	 * a hashtable of node names as input, the
	 * length of time between hearbeats and the
	 * interval between node status re-checks.
	 */
	public OpsNodeHeartbeatThread(Hashtable nodeNames, int htbt, int nodeStatChInterval) {
		
		// Given in seconds, as are the heartbeat interval and the recheck interval.
		heartbeat = htbt;
		nodeStatusCheckInterval = nodeStatChInterval;
		
		// Unlike the other constructors, every node starts as inactive without reading the
		// database. A node found active on the first pass is therefore treated as newly up.
		Enumeration keys = nodeNames.keys();
		while (keys.hasMoreElements()) {
			
			String server_name = (String) keys.nextElement();
			this.opsStatus.put(server_name, new Boolean(false));
		}
	}

	/**
	 * Creates a new node heartbeat object using
	 * a hashtable of node names as input and the
	 * length of time between hearbeats.
	 */
	public OpsNodeHeartbeatThread(Hashtable nodeNames, int htbt) {
		
		// The recheck interval keeps its default of 5 seconds. Initial states come from the
		// database through initStatus.
		heartbeat = htbt;
		initStatus(nodeNames);
		
	}

	/**
	 * Creates a new node hearbeat object which checks every 60
	 * seconds for node status.
	 */
	public OpsNodeHeartbeatThread(Hashtable nodeNames) {
		// Uses the defaults of 60 seconds per pass and 5 seconds per recheck.
		initStatus(nodeNames);
		
	}
	
	/**
	 * Seeds opsStatus from the database. Only a non-ASI node whose status equals OPS_AVAILABLE
	 * starts as true. Unknown nodes, ASI nodes and all other states start as false, so an active
	 * ASI node takes the newly-active path on the first pass.
	 */
	private void initStatus(Hashtable nodeNames) {
		Enumeration keys = nodeNames.keys();
		HashMap nodeInfoMap = OpsServer.getAllNodesInfo();
		while (keys.hasMoreElements()) {
			
			String server_name = (String) keys.nextElement();
			OpsNodeInfo nodeInfo=null;
			if(nodeInfoMap!=null)
				nodeInfo = (OpsNodeInfo)nodeInfoMap.get(server_name);
			if(nodeInfo==null || nodeInfo.isASI()) {
				this.opsStatus.put(server_name, new Boolean(false));
				continue;
			}

			else if(nodeInfo.getStatus()==OpsNodeInfo.getRunLevel("OPS_AVAILABLE"))
				this.opsStatus.put(server_name, new Boolean(true));
			else
				this.opsStatus.put(server_name, new Boolean(false));
		}
	}
	

	/**
	 * Takes effect only after the current pass and sleep end, because the flag is checked before
	 * each doWork.
	 */
	public void stopHeartbeat() {
		this.continueProcess=false;
	}
	
	/* -------------------------------------------------------------
	 * Routine Name: processNewNode
	 * Description: Process newly added nodes into data base.
	 * ------------------------------------------------------------- */
	private boolean processNewNode(HashMap nodeInfoMap) throws Exception{

		// Handles nodes present in the database but not yet in opsStatus. Each gets an entry and a
		// setupOps call once per thread lifetime. On the first pass, if this node holds the token
		// and the new node is a remote ASI node at or above OPS_AVAILABLE, two things can happen.
		// If the remote node holds the token, this node gives up its own. If the remote node is
		// not active, it is marked active. Returns true only in that last case.
		boolean nodeChanged = false;
		Iterator iter = nodeInfoMap.keySet().iterator();
		String localNode = OpsServer.getPrimaryNode();
		while (iter.hasNext()) {
			String name = (String)iter.next();
			if (LogService.out.debug) LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread", new Object[]{"" + name});
			// Nodes already tracked are skipped, so setupOps is not repeated for them.
			if (opsStatus.get(name)==null){
				OpsNodeInfo nodeInfo = (OpsNodeInfo)nodeInfoMap.get(name);
				System.out.println(" Node info " + nodeInfoMap.toString());
				opsStatus.put(name, new Boolean(false));
				if(!nodeInfo.isASI() && nodeInfo.nodeStatus==OpsNodeInfo.getRunLevel("OPS_AVAILABLE"))
					opsStatus.put(name, new Boolean(true));
                
                // setup ops up on remote asi node
                OpsServer.setupOps(nodeInfo);
                if (firstTime && OpsServer.isTokenNode() && !nodeInfo.nodeName.equals(localNode) && nodeInfo.isASI() && nodeInfo.nodeStatus>=OpsNodeInfo.getRunLevel("OPS_AVAILABLE") ) {
                	boolean nodeActive = OpsServer.isNodeActive(name);
                	if (nodeInfo.token == 1) {
						OpsServer.setToken(false);
						OpsNodeInfo localNodeInfo = (OpsNodeInfo)nodeInfoMap.get(localNode);
                		if (localNodeInfo != null) {
                			localNodeInfo.token = 0;
                			OpsServer.updateOpsNodeInfo(localNodeInfo);
                		}
                	}	
                		
                	if (!nodeActive) {
                		// Marking a down node as active makes the inactive branch in doWork see a
                		// transition later in the same pass, which triggers the alert and
                		// failover.
                		opsStatus.put(name, new Boolean(true));
                		nodeChanged = true;
                	}
                }
			}
		}
		return nodeChanged;
	}
	
	/**
	 * Updates the heartbeats, checks every known node for
	 * activity and records status changes. Inactive nodes
	 * are failed over and the token is moved as needed.
	 */
	private void doWork() {
		if (LogService.out.debug) LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartbeatThread_doWork");
		// Heartbeats are written before the node map is read, so the map read below already holds
		// the fresh timestamps.
		if(updateAllNodesInfo!=null && updateAllNodesInfo.equalsIgnoreCase("false")){
			OpsNodeInfo nodeInfoInitial = new OpsNodeInfo();
			String nodeName = OpsServer.getPrimaryNode();
			nodeInfoInitial.updateHeartbeat(nodeName);
		}
		else{
			OpsNodeInfo nodeInfoInitial = new OpsNodeInfo();
			HashMap nodeInfoAll = OpsServer.getAllNodesInfo();
		    Map<String, String> nodesInfo = nodeInfoAll;
		    if (nodesInfo != null) {
			    for(Map.Entry<String, String> node : nodesInfo.entrySet())
			    {
			    	nodeInfoInitial = new OpsNodeInfo();
			    	nodeInfoInitial.updateHeartbeat(node.getKey());
			    }
		    }
		}
		boolean opsStatusChanged =false;
		try {			
			HashMap nodeInfoMap= null;
			// A null map means the node records could not be read. The pass then ends early and
			// firstTime stays unchanged.
			nodeInfoMap = OpsServer.getAllNodesInfo();
			if(nodeInfoMap==null) {
				LogService.logError("Not able to get Node information from database! Please check database connection. ");
				if (LogService.out.debug) LogService.logDebug(" OpsNodeHeartbeatThread.doWork End ...");
				return;
			}
			oldNodeInfoMap = nodeInfoMap;		
			opsStatusChanged=processNewNode(nodeInfoMap);			
			
			String localNode = OpsServer.getPrimaryNode();
			OpsNodeInfo localNodeInfo = (OpsNodeInfo)nodeInfoMap.get(localNode);
			// A local record with a zero heartbeat timestamp is written back as is.
			if (localNodeInfo != null && localNodeInfo.heartbeatTimestamp == 0)
				OpsServer.updateOpsNodeInfo(localNodeInfo);
			
			// set when some node is found holding the token
			boolean nodeHasToken = false;
			
			if (LogService.out.debug) {
				LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread1", new Object[]{"" + opsStatus.size()});
				LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread2", new Object[]{"" + opsStatus.toString()});
			}
			// Iterates the tracked names, including those just added by processNewNode. Names
			// missing from the database are skipped.
			Enumeration keys = this.opsStatus.keys();
			while (keys.hasMoreElements()) {
				
				String server_name = (String) keys.nextElement();
				
				// get the target update node info
				OpsNodeInfo nodeInfo = (OpsNodeInfo)nodeInfoMap.get(server_name);
				if (nodeInfo == null) continue;
				if (LogService.out.debug) LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread31", new Object[]{"" + server_name});
				// May block for up to twice the recheck interval when the node looks down.
				boolean result = isActive(nodeInfoMap, server_name);
				if(updateAllNodesInfo != null && updateAllNodesInfo.equalsIgnoreCase("true") && !nodeInfo.isASI()){
					// Uses an exact match here but a substring test below. A node whose extended
					// status contains OPS_AVAILABLE without being exactly "OPS_AVAILABLE: Active"
					// is rewritten while active.
					if(result && !nodeInfo.getExtendedStatus().equals("OPS_AVAILABLE: Active")){
						System.out.println("OpsNodeHeartbeatThread.doWork() Updaing node " + server_name + " to Active State");
						OpsServer ops = new OpsServer();
						nodeInfo.setStatus("OPS_AVAILABLE", "Active");
						ops.updateOpsNodeStatus(server_name, nodeInfo.getStatus(), nodeInfo.getExtendedStatus());
					}
					else if(!result && nodeInfo.getExtendedStatus().contains("OPS_AVAILABLE")){
						System.out.println("OpsNodeHeartbeatThread.doWork() Updating node " + server_name + " to InActive State");
						OpsServer ops = new OpsServer();
						nodeInfo.setStatus("INACTIVE");	
						ops.updateOpsNodeStatus(server_name, nodeInfo.getStatus(), nodeInfo.getExtendedStatus());
					}
				}
				if (LogService.out.debug) LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread4", new Object[]{"" + server_name});
				// A non-ASI node holding the token hands it to the active ASI nodes that share
				// this node's ops URL.
				if (nodeInfo.token==1 && !nodeInfo.isASI()) {
					shiftTokenToPrimaryNode(nodeInfoMap, nodeInfo);
				}
				if (!result) {
					if (LogService.out.debug) LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread6", new Object[]{"" + server_name});
                    Boolean previouslyActive = (Boolean)this.opsStatus.get(server_name);
					// Acts only on a real transition from active, or when the down node still
					// holds the token. Otherwise an inactive node is ignored on each later pass.
					if (previouslyActive || nodeInfo.token==1) {
						System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] " + server_name + " is inactive ");						
						// Only a token holder whose own primary node is active sends the alert and
						// fails the node over.
						if(OpsServer.isTokenNode() && OpsServer.isNodeActive(OpsServer.getPrimaryNode())){
							String message = server_name + " " + nodeInfo.nodeURL + " not responding or went down.";
							OpsServer.fireAbnormalEvent(
									"ClusterEvent",
									"NodeNotRespondingOrWentDown", message);
							if (LogService.out.debug)  {
								LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread7", new Object[]{"" + server_name});
								LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread8", new Object[]{"" + server_name});
							}
							
							processFailOver(nodeInfo);
						}		
						// Recording the node as inactive stops later passes from repeating the
						// alert and failover unless it still holds the token.
						this.opsStatus.put(server_name, new Boolean(false));
						opsStatusChanged = true;
                        OpsServer.clearOpsCache(server_name);
                        
						// The dead node held the token, so this node tries to take it. On success
						// the dead record's token is cleared, the token is set locally and the
						// dead node's schedules are failed over.
						if (nodeInfo.token==1) {
							nodeHasToken =true;
							if (LogService.out.debug) LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread9", new Object[]{"" + server_name});
							nodeInfo.setStatus("INACTIVE", "Node is inactive");
							if (OpsServer.isNodeActive(OpsServer.getPrimaryNode())) {
								boolean status = OpsServer.lockAndAcquireToken(nodeInfo);
								if (status)  {
									nodeInfo.token = 0;
									
									if (LogService.out.debug) LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread10", new Object[]{"" + server_name});									
									
									// Sends the alert when the earlier alert was skipped because
									// this node held no token. It never sends it on the first
									// pass.
									if (( !OpsServer.isMultipleNodes() || OpsServer.isMultipleNodes() && !OpsServer.isTokenNode() ) && !firstTime) {
										String message = server_name + " " + nodeInfo.nodeURL + " not responding or went down.";
										OpsServer.fireAbnormalEvent(
												"ClusterEvent",
												"NodeNotRespondingOrWentDown", message);
										if (LogService.out.debug) LogService.logDebug("[OpsNodeHeartBeatThread] Event is fired to send e-mail " + server_name);
									}
									OpsServer.setToken(true);														
									processFailOver(nodeInfo);
								}
							}
						}
						else if ( nodeInfo.nodeStatus>=OpsNodeInfo.getRunLevel("OPS_AVAILABLE")  )  {
							nodeInfo.setStatus("INACTIVE", "Node is inactive");
							boolean status = OpsServer.updateOpsNodeInfo(nodeInfo);
							if (LogService.out.debug) LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread11", new Object[]{"" + status});
						}
					}
				}
				else if (result && nodeInfo.token==1 && cluster  && nodeInfo.getExtendedStatus().indexOf("SHUTDOWN") >= 0) {
					 OpsServer.giveUpToken(nodeInfo.nodeName);
				}
				else {
					
					if (LogService.out.debug) LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread_OpsNodeHeartbeatThread_doWork", new Object[]{"" + server_name});
                    Boolean previouslyActive = (Boolean)this.opsStatus.get(server_name);
					// Handles a transition from inactive to active.
					if (!previouslyActive)   {
						System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] " + server_name + " is active ");
						if (LogService.out.debug) LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartbeatThread_OpsNodeHeartbeatThread_doWork1", new Object[]{"" + server_name});
						// A node returning from INACTIVE triggers a refresh of its ScheduleServer.
						if (nodeInfo.getExtendedStatus().indexOf("INACTIVE") >= 0 && nodeInfo.getStatus()==OpsNodeInfo.getRunLevel("INACTIVE")) {
							System.out.println( " Network connectivity enabled " + nodeInfo.nodeName);
                            OpsServer.refreshServer("ScheduleServer", nodeInfo.nodeName);
						}
						// When the primary node itself comes back, its local token is cleared. The
						// token is decided again later in the pass.
						if (server_name.equals(OpsServer.getPrimaryNode()))  {
							nodeInfo.token = 0;
							OpsServer.setToken(false);
						}	
						this.opsStatus.put(server_name, new Boolean(true));
						nodeInfo.setStatus("OPS_AVAILABLE", "Active");
						OpsServer.updateOpsNodeInfo(nodeInfo.nodeName, nodeInfo);
						opsStatusChanged = true;
					}
					// An active ASI token holder counts as the holder, which blocks token
					// acquisition below. The primary node's workflow engine is told its name, and
					// a lookup failure is only printed.
					if (nodeInfo.token==1&& nodeInfo.isASI()) {						
						nodeHasToken =true;
						if (OpsServer.isNodeActive(OpsServer.getPrimaryNode())) {
							try {
								ASIWorkFlowEngineRMI wfe = (ASIWorkFlowEngineRMI)JNDIService.lookupRMI("WorkFlowEngineRMI", OpsServer.getPrimaryNode());
								wfe.setTokenNode(server_name);
							}
							catch (Exception ex) {
								System.out.println("WFE is not ready. Error " + ex.getMessage());
							}
						} 
					}
				}
				
				// With multicast disabled, every ASI node is pushed to the primary node's workflow
				// engine on each pass. Failures are printed and the loop continues.
				if (OpsServer.isDisableMCast() && nodeInfo.isASI()) {
					try {
						ASIWorkFlowEngineRMI wfe = (ASIWorkFlowEngineRMI)JNDIService.lookupRMI("WorkFlowEngineRMI", OpsServer.getPrimaryNode());
						wfe.setup(nodeInfo);
					}
					catch (Exception ex) {
						System.out.println("WFE is not ready here. Error " + ex.getMessage());
					}
				}
			}
			//If ops node status is changed
			if( opsStatusChanged){
				// Called at most once per pass, and only when some node changed state.
				OpsServer.setNodeStatus();
			}
			
			// No node holds the token: acquire it here and fail over the schedules of inactive nodes.
			if(!nodeHasToken && !firstTime && OpsServer.isNodeActive(OpsServer.getPrimaryNode())) {  
				// Null means no dead holder is named, unlike the per-node call above.
				boolean status = OpsServer.lockAndAcquireToken(null); 
				if (status) {   
					if (LogService.out.debug) LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread14");
					OpsServer.setToken(true);
					
					System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString()  +  "] Set the token on " + OpsServer.getPrimaryNode());
					// After taking the token, fails over the schedules of every schedule node that
					// is not active.
					ArrayList list = OpsServer.getDistinctScheduleNodes();
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							String node = (String) list.get(i);
							if (!OpsServer.isNodeActive(node)) {
								OpsNodeInfo nodeInfo = new OpsNodeInfo();
					    	    nodeInfo.nodeName = node;
					    	   processFailOver(nodeInfo);
							}
						}
					}
	            }			
			}
			
            // On the first pass the token holder restarts the schedules of inactive schedule nodes
            // directly, without releasing their locks.
            if (firstTime && OpsServer.isTokenNode()) {   	
				ArrayList list = OpsServer.getDistinctScheduleNodes();
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						String node = (String) list.get(i);
						if (!OpsServer.isNodeActive(node)) {
							OpsServer.startSchedulesOnFailOver(node);
						}
					}
				}
            }    
            
            if (firstTime) firstTime = false;
		}

		catch (Exception e) {
		    LogService.logException("OPS", "SERVER", "ERR_Heartbeat", e);
			e.printStackTrace();
		}
		if (LogService.out.debug) LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartbeatThread_doWork1");
	}

	/**
	 * Returns the live table rather than a copy, so callers see later updates.
	 */
	public Hashtable getOpsNodeStatus() {
		return this.opsStatus;
	}
	
	/*
	 * return active node whose URL is same as local node.
	 */
	public String getActiveNode(HashMap nodeInfoMap) {
		if (nodeInfoMap == null)
			return null;
		Iterator iter = nodeInfoMap.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String)iter.next();
			if (OpsServer.isNodeActive(name)) {
			    OpsNodeInfo nf = (OpsNodeInfo)nodeInfoMap.get(name);
			    if (nf.opsURL.equals(OpsServer.getOpsURL()) && nf.isASI())
			    	return name;
			}
		}
		return null;
	}

	/**
	 * Collects every active node, ASI or not, that shares this node's ops URL. Returns an empty
	 * list when none match and null only for a null map.
	 */
	private ArrayList getOpsLocalNodes(HashMap nodeInfoMap) {
		if (nodeInfoMap == null)
			return null;
		ArrayList al = new ArrayList();
		Iterator iter = nodeInfoMap.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String)iter.next();
			if (OpsServer.isNodeActive(name)) {
				OpsNodeInfo nf = (OpsNodeInfo)nodeInfoMap.get(name);
				if (nf.opsURL.equals(OpsServer.getOpsURL()))
					al.add(name);
			}
		}
		return al;
	}

	
	/**
	 * Probes a node, then rechecks at most twice while it still looks down. With an interval of 5,
	 * a dead node costs two 5-second sleeps, 10 seconds in all. Nodes below OPS_AVAILABLE are not
	 * rechecked.
	 */
	private boolean isActive(HashMap nodeInfoMap, String server_name) throws Exception{
		boolean result=true;
		if (LogService.out.debug) LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread3", new Object[]{"" + server_name});
		result = OpsServer.isNodeActive(server_name);
		OpsNodeInfo nodeInfo = (OpsNodeInfo)nodeInfoMap.get(server_name);
		int count =0;
		while(count<2){
			count++;
			if(result || nodeInfo.nodeStatus<OpsNodeInfo.getRunLevel("OPS_AVAILABLE")) break;
			Thread.sleep(this.nodeStatusCheckInterval*1000);
			result = OpsServer.isNodeActive(server_name);
			System.out.println( " Node is down retrying  to double check - " +count+" node:"+server_name+" active="+result);
		}
		return result;
	}

	/**
	 * Clears the token on the given holder, then sets token 1 on each active ASI node sharing the
	 * local ops URL. Several nodes can be marked when several match. A failure on one node is
	 * logged and the loop goes on.
	 */
	private void shiftTokenToPrimaryNode(HashMap nodeInfoMap, OpsNodeInfo nodeInfo) {
		String server_name = nodeInfo.nodeName;
		nodeInfo.token = 0;
		OpsServer.updateOpsNodeInfo(nodeInfo);
		
		ArrayList al = getOpsLocalNodes(nodeInfoMap);
		if (al != null) {
			for (int i = 0; i < al.size(); i++) {
				try {
					if (LogService.out.debug) LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread5", new Object[]{"" + server_name});
				    OpsNodeInfo tmp = (OpsNodeInfo)nodeInfoMap.get((String)al.get(i));
				    if (tmp.isASI() && isActive(nodeInfoMap, tmp.nodeName))  {
						tmp.token = 1;
						OpsServer.updateOpsNodeInfo(tmp);
				    }
				}
				catch (Exception e) {
					LogService.logException("Unable to set the TokenNode", e);
				}
			}
		}
		
	}

	/**
	 * Does nothing unless this node holds the token and the failed node is ASI. The failed node's
	 * lock is released before its schedules restart. On the first pass the local node is named as
	 * the target.
	 */
	private void processFailOver(OpsNodeInfo nodeInfo) {
		String localNode = OpsServer.getPrimaryNode();
		if (OpsServer.isTokenNode() && nodeInfo.isASI()) {
			if (LogService.out.debug) LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread12");
			OpsServer.releaseLock(nodeInfo.nodeName, 1);
			if (LogService.out.debug) LogService.logDebug("OPS", "SERVER", "DEB_OpsNodeHeartBeatThread13", new Object[]{"" + nodeInfo.nodeName});
			if(this.firstTime)
				OpsServer.startSchedulesOnFailOver(nodeInfo.nodeName, localNode);
			else
				OpsServer.startSchedulesOnFailOver(nodeInfo.nodeName);
		}
	} 

	/**
	 * Acts as an entry point to run the
	 * ops heartbeat. This method continues until
	 * continueProcess field of this object is set to
	 * false.
	 */
	public void run() {
		LogService.log("OPS", "SERVER", "INFO_OpsNodeHeartBeatThread");
		
		// Wait until root passphrase is entered
		while (!PrivateKeyInfo.rootPassphraseIsSet()) {
			try {
				Thread.sleep(15 * 1000);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		try {
		
			while (this.continueProcess) {
				// Checked before each pass, so shutdown is seen within one heartbeat interval.
				if ( OpsServer.shuttingDown ) {
					System.out.println( " OpsNodeHeartbeatThread - SHUTDOWN \tCOMMAND ISSUED - EXITING");
					break;
				}
				doWork();
				Thread.sleep(heartbeat * 1000 );
			}
		}
		catch (Exception e) {
				LogService.logException("OPS", "SERVER", "ERR_OpsNodeHeartbeat", e);
				e.printStackTrace();
		}
	}

}
