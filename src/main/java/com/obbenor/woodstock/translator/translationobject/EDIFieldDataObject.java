package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * An EDI element: its element number in the segment, and how it is delimited and repeated.
 */
public class EDIFieldDataObject extends FieldDataObject {

	public static final byte FLAG_BINARY = 1;
	public static final byte FLAG_FIXED_LENGTH = 2;
	public static final byte FLAG_TREAT_AS_REPEAT = 4;
	public static final byte FLAG_ALWAYS_OUTPUT_DELIMITER = 8;
	public static final byte FLAG_ELEMENT_MANDATORY = 16;

	private short elementNumber;
	private short subElementNumber = -1;
	private byte flags;

	/**
	 * the field, then element number and sub-element number (short, -1 none) and flags (byte).
	 */
	@Override
	public void loadFromStream(LEDataInputStream in, SyntaxFactory factory) throws IOException {
		super.loadFromStream(in, factory);
		elementNumber = in.readShort();
		subElementNumber = in.readShort();
		flags = in.readByte();
	}

	public short getElementNumber() {
		return elementNumber;
	}

	public short getSubElementNumber() {
		return subElementNumber;
	}

	public boolean isBinary() {
		return (flags & FLAG_BINARY) != 0;
	}

	public boolean isFixedLength() {
		return (flags & FLAG_FIXED_LENGTH) != 0;
	}

	public boolean getTreatAsRepeat() {
		return (flags & FLAG_TREAT_AS_REPEAT) != 0;
	}

	public boolean getAlwaysOutputDelimiter() {
		return (flags & FLAG_ALWAYS_OUTPUT_DELIMITER) != 0;
	}

	/**
	 * The element is mandatory in its composite (a composite element's own flag; the field's
	 * mandatory flag is that of the segment).
	 */
	public boolean isElementMandatory() {
		return (flags & FLAG_ELEMENT_MANDATORY) != 0;
	}
}
