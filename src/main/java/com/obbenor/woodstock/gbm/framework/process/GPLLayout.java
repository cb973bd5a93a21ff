/*
 * A plain holder for one layout. It has string fields for the name, the ids and the annotation,
 * and three separate lists that only the add methods append to. Views are kept as views here;
 * nothing in this class resolves a view's id to a node or group.
 */
package com.obbenor.woodstock.gbm.framework.process;

import java.util.ArrayList;

/**
 * One layout of a process: the views of its nodes, nested layouts and groups, in document order.
 */
public class GPLLayout {

	private String mName;
	private String mId;
	private String mSyncId;
	private String mGroupId;
	private String mAnnotationText;
	/**
	 * Kept apart from mNodeViews and mGroupLayoutViews. An object added through one add method
	 * appears only in that method's list, so a caller that wants every view must read all three.
	 */
	private ArrayList mLayoutViews = new ArrayList();
	private ArrayList mNodeViews = new ArrayList();
	private ArrayList mGroupLayoutViews = new ArrayList();

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getSyncId() {
		return mSyncId;
	}

	public void setSyncId(String syncId) {
		mSyncId = syncId;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public void setGroupId(String groupId) {
		mGroupId = groupId;
	}

	public String getAnnotationText() {
		return mAnnotationText;
	}

	public void setAnnotationText(String text) {
		mAnnotationText = text;
	}

	public void addGPLLayoutView(GPLLayoutView view) {
		mLayoutViews.add(view);
	}

	/**
	 * Returns the list itself, not a copy, so changes made through it change this layout.
	 */
	public ArrayList getGPLLayoutViews() {
		return mLayoutViews;
	}

	public void addGPLNodeView(GPLNodeView view) {
		mNodeViews.add(view);
	}

	public ArrayList getGPLNodeViews() {
		return mNodeViews;
	}

	public void addGPLGroupLayoutView(GPLGroupLayoutView view) {
		mGroupLayoutViews.add(view);
	}

	public ArrayList getGPLGroupLayoutViews() {
		return mGroupLayoutViews;
	}
}
