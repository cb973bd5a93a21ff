package com.obbenor.woodstock.gbm.editor.jgo.expressionbuilder;

/**
 * One function the expression builder offers: name, return type, argument list and the resource
 * key of its description.
 */
public class FunctionDef {

	private String mName;
	private String mReturnType;
	private String mArgumentList;
	private String mDescKey;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getReturnType() {
		return mReturnType;
	}

	public void setReturnType(String returnType) {
		mReturnType = returnType;
	}

	public String getArgumentList() {
		return mArgumentList;
	}

	public void setArgumentList(String argumentList) {
		mArgumentList = argumentList;
	}

	public String getDescKey() {
		return mDescKey;
	}

	public void setDescKey(String descKey) {
		mDescKey = descKey;
	}

	/** As inserted into an expression, e.g. {@code concat(string, string)}. */
	public String toString() {
		return mName + "(" + (mArgumentList == null ? "" : mArgumentList) + ")";
	}
}
