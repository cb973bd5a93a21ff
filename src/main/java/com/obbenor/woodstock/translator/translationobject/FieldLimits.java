package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * The data type and limits of a field: type 'D' date, 'd' decimal, 'l' long, 's' string, 'p' packed
 * decimal (and the other type letters of the map); lengths, decimal places, picture (date format or
 * number format) and the flags of a number.
 */
public class FieldLimits {

	public static final byte FLAG_IMPLIED_DECIMAL = 1;

	byte dataType = 's';
	int minLen;
	int maxLen;
	int decimalPos;
	String picture = "";
	byte flags;
	/** signed output of a number: 1 as the engine's property says, 2 signed, other values unsigned */
	byte signedDecimal = 1;

	/**
	 * type (one byte), min and max length (short), decimal places (byte), picture, flags (byte),
	 * signed output (byte).
	 */
	public void loadFromStream(LEDataInputStream in) throws IOException {
		dataType = in.readByte();
		minLen = in.readUnsignedShort();
		maxLen = in.readUnsignedShort();
		decimalPos = in.readUnsignedByte();
		picture = DataObject.readString(in);
		flags = in.readByte();
		signedDecimal = in.readByte();
	}

	public byte getDataType() {
		return dataType;
	}

	public int getMinLen() {
		return minLen;
	}

	public int getMaxLen() {
		return maxLen;
	}

	public int getDecimalPos() {
		return decimalPos;
	}

	public String getPicture() {
		return picture;
	}

	/**
	 * True when the decimal point is implied by the decimal places, not written.
	 */
	public boolean impliedDecimal() {
		return (flags & FLAG_IMPLIED_DECIMAL) != 0;
	}

	/**
	 * Whether a negative number is written with its sign: 1 as the engine's property says, 2
	 * signed, any other value unsigned.
	 */
	public byte allowGenerateSignedDecimal() {
		return signedDecimal;
	}

	/**
	 * Decimal, long and packed fields are numbers.
	 */
	public boolean isNumeric() {
		return dataType == 'd' || dataType == 'l' || dataType == 'p';
	}
}
