package com.obbenor.woodstock.gbm.editor.jgo.expressionbuilder;

/**
 * One token (operator or keyword) the expression builder offers, with the resource key of its
 * description.
 */
public class TokenDef {

	private String mName;
	private String mDescKey;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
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
