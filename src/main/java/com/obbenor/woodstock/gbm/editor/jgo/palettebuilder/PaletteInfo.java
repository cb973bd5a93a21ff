package com.obbenor.woodstock.gbm.editor.jgo.palettebuilder;

import java.util.ArrayList;

/**
 * One palette bar: its flags, the menu that opens it and the keys of its items.
 */
public class PaletteInfo {

	private static boolean sShowDevPalettes = false;

	private String mKeyName;
	private boolean mVisible = true;
	private boolean mDefault = false;
	private boolean mLang = false;
	private boolean mDevPalette = false;
	private boolean mAllServicesPalette = false;
	private String mMenuKey;
	private ArrayList mItemList = new ArrayList();

	/**
	 * Whether palettes marked for development use are shown.
	 */
	public static void setShowDevPalettes(boolean show) {
		sShowDevPalettes = show;
	}

	public String getKeyName() {
		return mKeyName;
	}

	public void setKeyName(String keyName) {
		mKeyName = keyName;
	}

	/**
	 * A development palette is visible only while development palettes are shown.
	 */
	public boolean isVisible() {
		return mVisible && (!mDevPalette || sShowDevPalettes);
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isDefault() {
		return mDefault;
	}

	public void setDefault(boolean isDefault) {
		mDefault = isDefault;
	}

	public boolean isLang() {
		return mLang;
	}

	public void setLang(boolean lang) {
		mLang = lang;
	}

	public boolean isDevPalette() {
		return mDevPalette;
	}

	public void setDevPalette(boolean devPalette) {
		mDevPalette = devPalette;
	}

	public boolean isAllServicesPalette() {
		return mAllServicesPalette;
	}

	public void setAllServicesPalette(boolean all) {
		mAllServicesPalette = all;
	}

	public String getMenuKey() {
		return mMenuKey;
	}

	public void setMenuKey(String menuKey) {
		mMenuKey = menuKey;
	}

	/**
	 * Adds an item key; a key already in the palette is refused.
	 */
	public void addItem(String keyName) throws Exception {
		if (mItemList.contains(keyName)) {
			throw new Exception("Palette " + mKeyName + " already holds item " + keyName);
		}
		mItemList.add(keyName);
	}

	public ArrayList getItemList() {
		return mItemList;
	}

	public boolean hasItems() {
		return !mItemList.isEmpty();
	}

	public String toString() {
		return "PALETTE " + mKeyName + " menu=" + mMenuKey + " visible=" + isVisible() + " default=" + mDefault
			+ " lang=" + mLang + " all=" + mAllServicesPalette + " items=" + mItemList;
	}
}
