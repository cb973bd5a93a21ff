package com.obbenor.woodstock.gbm.framework.process;

/**
 * Position and size of one drawn object in a layout; all values are kept as the text read.
 */
public class GPLLayoutView {

	private String mId;
	private String mXCoord;
	private String mYCoord;
	private String mHeight;
	private String mWidth;
	private String mType;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getXCoord() {
		return mXCoord;
	}

	public void setXCoord(String x) {
		mXCoord = x;
	}

	public String getYCoord() {
		return mYCoord;
	}

	public void setYCoord(String y) {
		mYCoord = y;
	}

	public String getHeight() {
		return mHeight;
	}

	public void setHeight(String height) {
		mHeight = height;
	}

	public String getWidth() {
		return mWidth;
	}

	public void setWidth(String width) {
		mWidth = width;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}
}
