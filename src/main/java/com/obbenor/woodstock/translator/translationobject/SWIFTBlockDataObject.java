package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * A SWIFT block or field line: the delimiters around it, and the key fields that must match for a
 * repeat (how many, and whether this occurrence was matched).
 */
public class SWIFTBlockDataObject extends BlockDataObject {

	private String startDelimiter;
	private String endDelimiter;
	private short keyFieldCount;
	private boolean keyFieldMatchPerformed;
	private boolean keyFieldMatched;

	public SWIFTBlockDataObject(SWIFTBlockSignature sig, SWIFTBlockSignature sig2) {
		super(sig, sig2);
	}

	/**
	 * the block, then start and end delimiter (empty: none) and the key field count (short).
	 */
	@Override
	public void loadFromStream(LEDataInputStream in, SyntaxFactory factory) throws IOException {
		super.loadFromStream(in, factory);
		String s = readString(in);
		startDelimiter = s.length() == 0 ? null : s;
		s = readString(in);
		endDelimiter = s.length() == 0 ? null : s;
		keyFieldCount = in.readShort();
	}

	public String getStartDelimiter() {
		return startDelimiter;
	}

	public String getEndDelimiter() {
		return endDelimiter;
	}

	public short getKeyFieldCount() {
		return keyFieldCount;
	}

	public boolean isKeyFieldMatchPerformed() {
		return keyFieldMatchPerformed;
	}

	public void setKeyFieldMatchPerformed(boolean b) {
		keyFieldMatchPerformed = b;
	}

	public boolean isKeyFieldMatched() {
		return keyFieldMatched;
	}

	public void setKeyFieldMatched(boolean b) {
		keyFieldMatched = b;
	}
}
