package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * The EDI side of a map: its delimiters, whether each is used, the syntax record (the segment that
 * carries the delimiters of the document, e.g. ISA or UNA) with the offset of each delimiter in it
 * (-1 none), and how segments and elements are written.
 */
public class EDIFileFormat extends FileFormat {

	public static final int FLAG_STREAM_DATA = 1;
	public static final int FLAG_EOF_TERMINATES_LAST_SEGMENT = 2;
	public static final int FLAG_ALWAYS_OUTPUT_DELIMITERS = 4;
	public static final int FLAG_FIXED_LENGTH_NOT_DELIMITED = 8;
	public static final int FLAG_DELIMITER_TERMINATES_ELEMENT = 16;
	public static final int FLAG_SYNTAX_RECORD_USED = 32;
	public static final int FLAG_SYNTAX_RECORD_HAS_DATA = 64;

	private static final int SEGMENT = 0, ELEMENT = 1, SUB_ELEMENT = 2, REPEATING = 3, RELEASE = 4,
			DECIMAL = 5, TAG = 6;

	/** segment, element, sub-element, repeating element delimiters, release char, decimal separator, tag delimiter */
	private final byte[] delimiters = new byte[7];
	private final boolean[] used = new boolean[7];
	/** offsets in the syntax record of the same seven, then of its tag */
	private final short[] srOffsets = new short[8];
	private int flags;
	private String syntaxRecordTag = "";
	private int syntaxRecordLength;
	private int maxFieldLengthInAnyBlock;

	/**
	 * flags (int); each of the seven delimiters: the byte and whether used (byte); the syntax
	 * record tag, its length (short) and the eight offsets (short, -1 none); the longest field
	 * (int).
	 */
	@Override
	protected void loadSyntaxSettings(LEDataInputStream in) throws IOException {
		flags = in.readInt();
		for (int i = 0; i < 7; i++) {
			delimiters[i] = in.readByte();
			used[i] = in.readByte() == 1;
		}
		syntaxRecordTag = readString(in);
		syntaxRecordLength = in.readShort();
		for (int i = 0; i < 8; i++) {
			srOffsets[i] = in.readShort();
		}
		maxFieldLengthInAnyBlock = in.readInt();
	}

	public byte getSegmentDelimiter() { return delimiters[SEGMENT]; }
	public byte getElementDelimiter() { return delimiters[ELEMENT]; }
	public byte getSubElementDelimiter() { return delimiters[SUB_ELEMENT]; }
	public byte getRepeatingElementDelimiter() { return delimiters[REPEATING]; }
	public byte getReleaseCharacter() { return delimiters[RELEASE]; }
	public byte getDecimalSeparator() { return delimiters[DECIMAL]; }
	public byte getTagDelimiter() { return delimiters[TAG]; }

	public boolean isSegmentDelimiterUsed() { return used[SEGMENT]; }
	public boolean isElementDelimiterUsed() { return used[ELEMENT]; }
	public boolean isSubElementDelimiterUsed() { return used[SUB_ELEMENT]; }
	public boolean isRepeatingElementDelimiterUsed() { return used[REPEATING]; }
	public boolean isReleaseCharacterUsed() { return used[RELEASE]; }
	public boolean isDecimalSeparatorUsed() { return used[DECIMAL]; }
	public boolean isTagDelimiterUsed() { return used[TAG]; }

	public short getSrSegmentDelimiterOffset() { return srOffsets[SEGMENT]; }
	public short getSrElementDelimiterOffset() { return srOffsets[ELEMENT]; }
	public short getSrSubElementDelimiterOffset() { return srOffsets[SUB_ELEMENT]; }
	public short getSrRepeatingElementDelimiterOffset() { return srOffsets[REPEATING]; }
	public short getSrReleaseCharacterOffset() { return srOffsets[RELEASE]; }
	public short getSrDecimalSeparatorOffset() { return srOffsets[DECIMAL]; }
	public short getSrTagDelimiterOffset() { return srOffsets[TAG]; }
	public short getSrTagOffset() { return srOffsets[7]; }

	public String getSyntaxRecordTag() { return syntaxRecordTag; }
	public int getSyntaxRecordLength() { return syntaxRecordLength; }
	public boolean isSyntaxRecordUsed() { return (flags & FLAG_SYNTAX_RECORD_USED) != 0; }
	public boolean isSyntaxRecordHasData() { return (flags & FLAG_SYNTAX_RECORD_HAS_DATA) != 0; }
	public boolean isStreamData() { return (flags & FLAG_STREAM_DATA) != 0; }
	public boolean doesEOFTerminateLastSegment() { return (flags & FLAG_EOF_TERMINATES_LAST_SEGMENT) != 0; }
	public boolean alwaysOutputDelimiters() { return (flags & FLAG_ALWAYS_OUTPUT_DELIMITERS) != 0; }
	public boolean areFixedLengthElementsNotDelimited() { return (flags & FLAG_FIXED_LENGTH_NOT_DELIMITED) != 0; }
	public boolean doesDelimiterTerminateCurrentElement() { return (flags & FLAG_DELIMITER_TERMINATES_ELEMENT) != 0; }
	public int getMaxFieldLengthInAnyBlock() { return maxFieldLengthInAnyBlock; }
}
