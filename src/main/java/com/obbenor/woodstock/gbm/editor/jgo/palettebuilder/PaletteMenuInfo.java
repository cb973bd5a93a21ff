/*
 * A mutable bean for one menu of the palette menu tree, linked by key strings only: a parent key
 * upward and a list of child keys downward, so finding the PaletteMenuInfo behind a key falls to
 * code that holds all menus.
 */
package com.obbenor.woodstock.gbm.editor.jgo.palettebuilder;

import java.util.ArrayList;

/**
 * One menu of the palette menu tree: how it is shown, its parent and the keys of its children.
 */
public class PaletteMenuInfo {

	private String mKeyName;
	private String mDisplayName;
	private String mDesc;
	/**
	 * Holds the zero char until setMnemonic is called.
	 */
	private char mMnemonic;
	private String mParentKey;
	private boolean mVisible = true;
	private boolean mAllServicesMenu = false;
	private ArrayList mChildren = new ArrayList();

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

	public String getDesc() {
		return mDesc;
	}

	public void setDesc(String desc) {
		mDesc = desc;
	}

	public char getMnemonic() {
		return mMnemonic;
	}

	public void setMnemonic(char mnemonic) {
		mMnemonic = mnemonic;
	}

	/** null for a top-level menu. */
	public String getParentKey() {
		return mParentKey;
	}

	public void setParentKey(String parentKey) {
		mParentKey = parentKey;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isAllServicesMenu() {
		return mAllServicesMenu;
	}

	public void setAllServicesMenu(boolean all) {
		mAllServicesMenu = all;
	}

	/**
	 * Appends with no duplicate check, unlike PaletteInfo.addItem, so the same key can appear
	 * twice among the children.
	 */
	public void addChildKey(String key) {
		mChildren.add(key);
	}

	public boolean hasChildren() {
		return !mChildren.isEmpty();
	}

	/**
	 * Returns the live list, so a caller that adds or removes through it changes this menu.
	 */
	public ArrayList getChildren() {
		return mChildren;
	}

	public String toString() {
		return "MENU " + mKeyName + " display=" + mDisplayName + " parent=" + mParentKey + " mnemonic=" + mMnemonic
			+ " visible=" + mVisible + " children=" + mChildren;
	}
}
