package com.obbenor.woodstock.gbm.framework.process;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Links the edges of a node list to their destination nodes by activity id.
 */
public class GPLEdgeFactory {

	private static GPLEdgeFactory sInstance = new GPLEdgeFactory();

	private GPLEdgeFactory() {
	}

	public static GPLEdgeFactory getInstance() {
		return sInstance;
	}

	/**
	 * Sets each edge's destination to the node whose activity id equals the edge's destination
	 * id; an edge whose id matches no node gets no destination.
	 */
	public void linkNodes(List nodes) {
		HashMap byId = new HashMap();
		for (Iterator itr = nodes.iterator(); itr.hasNext();) {
			GPLNode node = (GPLNode) itr.next();
			if (node.getActivityId() != null) {
				byId.put(node.getActivityId(), node);
			}
		}
		for (Iterator itr = nodes.iterator(); itr.hasNext();) {
			GPLNode node = (GPLNode) itr.next();
			if (node.getEdgeList() == null) {
				continue;
			}
			for (Iterator e = node.getEdgeList().iterator(); e.hasNext();) {
				GPLEdge edge = (GPLEdge) e.next();
				edge.setDest((GPLNode) byId.get(edge.getDestNodeId()));
			}
		}
	}
}
