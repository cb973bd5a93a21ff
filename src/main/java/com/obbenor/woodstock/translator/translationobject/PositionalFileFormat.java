package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * The positional side of a map: records end with a record delimiter (none: fixed length records
 * of the given length).
 */
public class PositionalFileFormat extends FileFormat {

	private String recordDelimiter = "";
	private int recordLength;

	/**
	 * the record delimiter, then the record length (int, 0 none).
	 */
	@Override
	protected void loadSyntaxSettings(LEDataInputStream in) throws IOException {
		recordDelimiter = readString(in);
		recordLength = in.readInt();
	}

	public String getRecordDelimiter() {
		return recordDelimiter;
	}

	public int getRecordLength() {
		return recordLength;
	}
}
