package com.obbenor.woodstock.gbm.framework.process;

import java.util.Iterator;

/**
 * One element of the GPL (layout) part of a business process file: its names, positional
 * attributes, text, children and the language object attached to it.
 */
public interface IGPLElement {

	String getLocalName();

	String getRawName();

	/** The attribute at this position, or null when there are fewer. */
	String getAttribute(int idx);

	void setAttribute(int idx, String value);

	boolean hasCharacters();

	String getCharacters();

	void setCharacters(String characters);

	Object getLangObject();

	void setLangObject(Object langObject);

	IGPLElement getParent();

	Iterator getChildIterator();

	void addChild(IGPLElement child);

	void removeChild(IGPLElement child);

	void removeFromParent();
}
