/*
 * A mutable bean of one palette item's settings, filled through setters and read back by getters
 * with no checks or derived values. Its key names the item in the palette lists, since PaletteInfo
 * holds only key strings. toString prints every field except the sort key, and shows only whether
 * a node is set.
 */
package com.obbenor.woodstock.gbm.editor.jgo.palettebuilder;

import com.obbenor.woodstock.gbm.framework.process.GPLNode;

/**
 * One palette item: how it is shown and the node it puts on the drawing.
 */
public class PaletteItemInfo {

	private String mKeyName;
	private String mDisplayName;
	private String mIcon;
	private String mDesc;
	/**
	 * Stores the reference passed in; getNode returns that same object.
	 */
	private GPLNode mNode;
	private boolean mVisible = false;
	private String mAltSortKey;
	/**
	 * Starts false, so an item counts as coming from the palette file unless marked otherwise.
	 */
	private boolean mSystemCreated = false;

	public String getKeyName() {
		return mKeyName;
	}

	public void setKeyName(String keyName) {
		mKeyName = keyName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		mIcon = icon;
	}

	public String getDesc() {
		return mDesc;
	}

	public void setDesc(String desc) {
		mDesc = desc;
	}

	public GPLNode getNode() {
		return mNode;
	}

	public void setNode(GPLNode node) {
		mNode = node;
	}

	/** False until a node is set for the item. */
	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	/** null when the item sorts by display name. */
	public String getAltSortKey() {
		return mAltSortKey;
	}

	public void setAltSortKey(String altSortKey) {
		mAltSortKey = altSortKey;
	}

	public boolean isSystemCreated() {
		return mSystemCreated;
	}

	public void setSystemCreated(boolean systemCreated) {
		mSystemCreated = systemCreated;
	}

	public String toString() {
		return "ITEM " + mKeyName + " display=" + mDisplayName + " icon=" + mIcon + " desc=" + mDesc
			+ " visible=" + mVisible + " node=" + (mNode != null) + " system=" + mSystemCreated;
	}
}
