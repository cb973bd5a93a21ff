package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * A positional record's identity: the tag at a position of the record (no tag: any record).
 */
public class PositionalBlockSignature implements BlockSignature {

	private String tag = "";
	private int tagPosition;

	/**
	 * the tag, then its zero-based position (short).
	 */
	public void loadFromStream(LEDataInputStream in) throws IOException {
		tag = DataObject.readString(in);
		tagPosition = in.readShort();
	}

	public String getTag() {
		return tag;
	}

	public int getTagPosition() {
		return tagPosition;
	}

	/**
	 * True when the record carries the tag at its position.
	 */
	public boolean matches(CharSequence record) {
		if (tag.length() == 0) return true;
		if (record.length() < tagPosition + tag.length()) return false;
		return record.subSequence(tagPosition, tagPosition + tag.length()).toString().equals(tag);
	}

	@Override
	public String toString() {
		return tag;
	}

	public String getIdTag() {
		return tag;
	}
}
