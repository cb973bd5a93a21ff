package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * The SWIFT side of a map: the message type (e.g. 103), its market practice (null none) and the
 * longest field of any block.
 */
public class SWIFTFileFormat extends FileFormat {

	private short messageType;
	private String marketPracticeId;
	private int maxFieldLengthInAnyBlock;

	@Override
	protected void loadSyntaxSettings(LEDataInputStream in) throws IOException {
		messageType = in.readShort();
		String mp = readString(in);
		marketPracticeId = mp.length() == 0 ? null : mp;
		maxFieldLengthInAnyBlock = in.readInt();
	}

	public short getMessageType() {
		return messageType;
	}

	public String getMarketPracticeId() {
		return marketPracticeId;
	}

	public int getMaxFieldLengthInAnyBlock() {
		return maxFieldLengthInAnyBlock;
	}
}
