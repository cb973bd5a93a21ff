package com.obbenor.woodstock.gbm.framework.process;

import com.obbenor.woodstock.gbm.framework.domain.IActivityEdgeState;

/**
 * A link from one node to another. The destination is known by id until GPLEdgeFactory links it
 * to its node.
 */
public class GPLEdge {

	private String mEdgeName;
	private String mSourceNodeId;
	private String mDestNodeId;
	private GPLNode mSource;
	private GPLNode mDest;
	private IActivityEdgeState mEdgeState;

	public String getEdgeName() {
		return mEdgeName;
	}

	public void setEdgeName(String name) {
		mEdgeName = name;
	}

	public String getSourceNodeId() {
		return mSourceNodeId;
	}

	public void setSourceNodeId(String id) {
		mSourceNodeId = id;
	}

	public String getDestNodeId() {
		return mDestNodeId;
	}

	public void setDestNodeId(String id) {
		mDestNodeId = id;
	}

	public GPLNode getSource() {
		return mSource;
	}

	public void setSource(GPLNode node) {
		mSource = node;
	}

	/** null until linked, or when no node has the destination id. */
	public GPLNode getDest() {
		return mDest;
	}

	public void setDest(GPLNode node) {
		mDest = node;
	}

	public IActivityEdgeState getEdgeState() {
		return mEdgeState;
	}

	public void setEdgeState(IActivityEdgeState state) {
		mEdgeState = state;
	}
}
