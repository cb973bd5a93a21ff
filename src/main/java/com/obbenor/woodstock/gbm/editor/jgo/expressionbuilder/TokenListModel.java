package com.obbenor.woodstock.gbm.editor.jgo.expressionbuilder;

import javax.swing.DefaultListModel;

/**
 * One TokenType group of the expression builder: the list of its TokenDef entries, with the
 * resource keys of its shown name and description.
 */
public class TokenListModel extends DefaultListModel {

	private String mName;
	private String mDispKey;
	private String mDescKey;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getDispKey() {
		return mDispKey;
	}

	public void setDispKey(String dispKey) {
		mDispKey = dispKey;
	}

	public String getDescKey() {
		return mDescKey;
	}

	public void setDescKey(String descKey) {
		mDescKey = descKey;
	}

	public String toString() {
		return mName;
	}
}
