package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * A SWIFT block's identity: its tag (a header block number or a field tag such as "20").
 */
public class SWIFTBlockSignature implements BlockSignature {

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
