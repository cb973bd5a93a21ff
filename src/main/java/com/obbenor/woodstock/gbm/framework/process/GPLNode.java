/*
 * A mutable record of one process node. It holds strings for the service call and the activity
 * naming, an int node type, the language object that received the node's activity data, and the
 * list of outgoing edges. GPLEdgeFactory.linkNodes reads getActivityId and getEdgeList from every
 * node to resolve edge destinations. The activity id must therefore be set before linking, or
 * edges aimed at this node get no destination.
 */
package com.obbenor.woodstock.gbm.framework.process;

import com.obbenor.woodstock.gbm.framework.domain.IActivity;

import java.util.ArrayList;

/**
 * One node of a process graph: a service or language activity with its outgoing edges.
 * The node type is the NODECLASS value (3 start, 4 end, 5 service, 6 language activity).
 */
public class GPLNode {

	private String mServiceOperation;
	private String mServiceMessage;
	private String mActivityName;
	private String mAnnotationText;
	private String mActivityId;
	private String mActivityType;
	private String mInstanceName;
	/**
	 * Stays 0 until setNodeType is called, and 0 is none of the NODECLASS values listed above.
	 */
	private int mNodeType;
	private IActivity mActivity;
	/**
	 * Starts as an empty list rather than null. linkNodes skips a node only when this is null,
	 * which happens only after setEdgeList(null).
	 */
	private ArrayList mEdgeList = new ArrayList();

	public String getServiceOperation() {
		return mServiceOperation;
	}

	public void setServiceOperation(String operation) {
		mServiceOperation = operation;
	}

	public String getServiceMessage() {
		return mServiceMessage;
	}

	public void setServiceMessage(String message) {
		mServiceMessage = message;
	}

	public String getActivityName() {
		return mActivityName;
	}

	public void setActivityName(String name) {
		mActivityName = name;
	}

	public String getAnnotationText() {
		return mAnnotationText;
	}

	public void setAnnotationText(String text) {
		mAnnotationText = text;
	}

	public String getActivityId() {
		return mActivityId;
	}

	public void setActivityId(String id) {
		mActivityId = id;
	}

	public String getActivityType() {
		return mActivityType;
	}

	public void setActivityType(String type) {
		mActivityType = type;
	}

	public String getInstanceName() {
		return mInstanceName;
	}

	public void setInstanceName(String name) {
		mInstanceName = name;
	}

	public int getNodeType() {
		return mNodeType;
	}

	public void setNodeType(int type) {
		mNodeType = type;
	}

	public IActivity getActivity() {
		return mActivity;
	}

	public void setActivity(IActivity activity) {
		mActivity = activity;
	}

	/** The outgoing edges (GPLEdge). */
	public ArrayList getEdgeList() {
		// Returns the list itself, so adding a GPLEdge to it adds an outgoing edge to this node.
		return mEdgeList;
	}

	public void setEdgeList(ArrayList edges) {
		mEdgeList = edges;
	}
}
