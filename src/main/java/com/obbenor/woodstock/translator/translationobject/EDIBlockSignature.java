/*
 * Reads an EDI segment's tag as a length-prefixed map string and returns that same tag as its tag,
 * its report id and its text form; the tag stays empty until loaded.
 */
package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * An EDI segment's identity: its tag (e.g. "ISA", "UNH").
 */
public class EDIBlockSignature implements BlockSignature {

	private String tag = "";

	public void loadFromStream(LEDataInputStream in) throws IOException {
		tag = DataObject.readString(in);
	}

	public String getTag() {
		return tag;
	}

	@Override
	public String toString() {
		return tag;
	}

	public String getIdTag() {
		return tag;
	}
}
