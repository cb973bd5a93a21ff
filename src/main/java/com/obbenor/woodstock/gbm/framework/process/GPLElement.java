package com.obbenor.woodstock.gbm.framework.process;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Element of the GPL tree built by GPLContentHandler. Attributes are kept in document order and
 * read by position.
 */
public class GPLElement implements IGPLElement {

	private String mLocalName;
	private String mRawName;
	private ArrayList mAttributes = new ArrayList();
	private String mCharacters;
	private Object mLangObject;
	private IGPLElement mParent;
	private ArrayList mChildren = new ArrayList();

	/**
	 * An element read from a document; the attribute values are copied, since the parser reuses
	 * the Attributes object.
	 */
	public GPLElement(String localName, String rawName, Attributes atts) {
		mLocalName = localName;
		mRawName = rawName;
		if (atts != null) {
			for (int i = 0; i < atts.getLength(); i++) {
				mAttributes.add(atts.getValue(i));
			}
		}
	}

	/**
	 * A new element with no attributes; the name serves as local and raw name.
	 */
	public GPLElement(String name) {
		this(name, null);
	}

	/**
	 * A new element with the given attribute values.
	 */
	public GPLElement(String name, List attributes) {
		mLocalName = name;
		mRawName = name;
		if (attributes != null) {
			mAttributes.addAll(attributes);
		}
	}

	public String getLocalName() {
		return mLocalName;
	}

	public String getRawName() {
		return mRawName;
	}

	public String getAttribute(int idx) {
		if (idx >= 0 && idx < mAttributes.size()) {
			return (String) mAttributes.get(idx);
		}
		return null;
	}

	public void setAttribute(int idx, String value) {
		while (mAttributes.size() <= idx) {
			mAttributes.add(null);
		}
		mAttributes.set(idx, value);
	}

	public boolean hasCharacters() {
		return mCharacters != null && mCharacters.length() > 0;
	}

	public String getCharacters() {
		return mCharacters;
	}

	public void setCharacters(String characters) {
		mCharacters = characters;
	}

	public Object getLangObject() {
		return mLangObject;
	}

	public void setLangObject(Object langObject) {
		mLangObject = langObject;
	}

	public IGPLElement getParent() {
		return mParent;
	}

	public Iterator getChildIterator() {
		return mChildren.iterator();
	}

	/**
	 * Appends the child and makes this element its parent.
	 */
	public void addChild(IGPLElement child) {
		mChildren.add(child);
		if (child instanceof GPLElement) {
			((GPLElement) child).mParent = this;
		}
	}

	public void removeChild(IGPLElement child) {
		if (mChildren.remove(child) && child instanceof GPLElement) {
			((GPLElement) child).mParent = null;
		}
	}

	public void removeFromParent() {
		if (mParent != null) {
			mParent.removeChild(this);
		}
	}
}
