package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * A positional field: where it starts in its record and how long it is, how it is justified
 * (0 left, 1 right, 2 centred: the pad chars trimmed on the other side) and its pad char.
 */
public class PositionalFieldDataObject extends FieldDataObject {

	private int fieldStartPosition;
	private int fieldLength;
	private byte justify;
	private char padChar = ' ';

	/**
	 * the field, then start position and length (short), justify (byte), pad char (byte).
	 */
	@Override
	public void loadFromStream(LEDataInputStream in, SyntaxFactory factory) throws IOException {
		super.loadFromStream(in, factory);
		fieldStartPosition = in.readUnsignedShort();
		fieldLength = in.readUnsignedShort();
		justify = in.readByte();
		padChar = (char) in.readUnsignedByte();
	}

	public int getFieldStartPosition() {
		return fieldStartPosition;
	}

	public int getFieldLength() {
		return fieldLength;
	}

	public byte getJustify() {
		return justify;
	}

	public char getPadChar() {
		return padChar;
	}
}
