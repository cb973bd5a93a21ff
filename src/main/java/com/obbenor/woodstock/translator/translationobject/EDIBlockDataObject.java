package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * An EDI segment: whether it carries binary data and whether it may float (appear anywhere in its
 * group).
 */
public class EDIBlockDataObject extends BlockDataObject {

	private boolean binary;
	private boolean floating;

	public EDIBlockDataObject() {
		super(new EDIBlockSignature(), new EDIBlockSignature());
	}

	/**
	 * the block, then binary and floating (byte each).
	 */
	@Override
	public void loadFromStream(LEDataInputStream in, SyntaxFactory factory) throws IOException {
		super.loadFromStream(in, factory);
		binary = in.readByte() == 1;
		floating = in.readByte() == 1;
	}

	public boolean isBinary() {
		return binary;
	}

	public boolean isFloating() {
		return floating;
	}
}
