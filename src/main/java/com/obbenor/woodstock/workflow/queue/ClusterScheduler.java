package com.obbenor.woodstock.workflow.queue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import com.obbenor.woodstock.ops.OpsNodeInfo;
import com.obbenor.woodstock.ops.server.OpsProxy;
import com.obbenor.woodstock.util.frame.Manager;

/**
 * The view of the cluster's nodes that the schedulers take from OPS_NODE_INFO: a node is down
 * when it has no row or its heartbeat is older than three heartbeat intervals (the vendor set's
 * {@code heartbeat}, seconds, 60 when unset).
 */
public class ClusterScheduler {

	/** True when the node has no row in OPS_NODE_INFO or its heartbeat is stale. */
	public static boolean isNodeDown(String nodeName) {
		HashMap nodes = OpsProxy.getAllNodesInfo();
		OpsNodeInfo ni = nodes == null ? null : (OpsNodeInfo) nodes.get(nodeName);
		return ni == null || isStale(ni, System.currentTimeMillis());
	}

	/** One line per node of OPS_NODE_INFO: name, status, role, heartbeat and up/down. */
	public static String debugCluster() {
		HashMap nodes = OpsProxy.getAllNodesInfo();
		if (nodes == null)
			return "No nodes in OPS_NODE_INFO\n";
		long now = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		for (Iterator it = new TreeMap(nodes).values().iterator(); it.hasNext();) {
			OpsNodeInfo ni = (OpsNodeInfo) it.next();
			sb.append(ni.nodeName).append(": status=").append(ni.extendedStatus).append(" role=").append(ni.nodeRole)
					.append(" heartbeat=").append(new java.sql.Timestamp(ni.heartbeatTimestamp))
					.append(isStale(ni, now) ? " down" : " up").append('\n');
		}
		return sb.toString();
	}

	private static boolean isStale(OpsNodeInfo ni, long now) {
		long interval = 60;
		String hb = Manager.getProperty("heartbeat");
		if (hb != null) {
			try {
				interval = Long.parseLong(hb.trim());
			} catch (NumberFormatException e) {
				interval = 60;
			}
		}
		return now - ni.heartbeatTimestamp > 3 * interval * 1000;
	}
}
