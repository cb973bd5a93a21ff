package com.obbenor.woodstock.gbm.editor.jgo;

/**
 * One row of a service table: a message field of a node's service, its value and flags. Rows
 * sort by name.
 */
public class ServiceTableData implements Comparable {

	private String mName;
	private String mValue;
	private boolean mUseXPath = false;
	private boolean mAppend = false;
	private boolean mEditable = true;
	private String mType;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	/**
	 * The value as shown: an empty string when none is set.
	 */
	public String getUsedValue() {
		return mValue == null ? "" : mValue;
	}

	public boolean useXPath() {
		return mUseXPath;
	}

	public void setUseXPath(Boolean useXPath) {
		mUseXPath = useXPath != null && useXPath.booleanValue();
	}

	public boolean getAppend() {
		return mAppend;
	}

	public void setAppend(Boolean append) {
		mAppend = append != null && append.booleanValue();
	}

	public boolean isEditable() {
		return mEditable;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	/**
	 * Clears the name, value and flags; the row stays editable as it was.
	 */
	public void clear() {
		mName = null;
		mValue = null;
		mUseXPath = false;
		mAppend = false;
		mType = null;
	}

	public int compareTo(Object o) {
		String other = ((ServiceTableData) o).mName;
		if (mName == null) {
			return other == null ? 0 : -1;
		}
		return other == null ? 1 : mName.compareTo(other);
	}
}
