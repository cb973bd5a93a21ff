package com.obbenor.woodstock.gbm.editor.jgo;

/**
 * Title, width and alignment (a SwingConstants value) of one table column.
 */
public class ColumnData {

	private String mTitle;
	private int mWidth;
	private int mAlignment;

	public ColumnData(String title, int width, int alignment) {
		mTitle = title;
		mWidth = width;
		mAlignment = alignment;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getAlignment() {
		return mAlignment;
	}
}
