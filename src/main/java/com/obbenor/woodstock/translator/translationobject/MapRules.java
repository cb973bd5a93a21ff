package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * The compiled rules of a map: the program that the extended rule executer runs, the offset in it
 * of each session rule (0 pre-session, 1 post-session; -1 none), and whether the rules read block
 * occurrences.
 */
public class MapRules {

	private byte[] program = new byte[0];
	private int[] ruleOffsets = new int[0];
	private boolean needBlockOccurrenceInfo;

	/**
	 * needs block occurrences (byte), the number of rule offsets (short) and each (int), the
	 * program's length (int) and its bytes.
	 */
	public void loadFromStream(LEDataInputStream in, TranslationObject tobj) throws IOException {
		needBlockOccurrenceInfo = in.readByte() == 1;
		ruleOffsets = new int[in.readUnsignedShort()];
		for (int i = 0; i < ruleOffsets.length; i++) {
			ruleOffsets[i] = in.readInt();
		}
		program = new byte[in.readInt()];
		in.read(program);
	}

	public byte[] getProgram() {
		return program;
	}

	public int getRuleOffset(int i) {
		return i < ruleOffsets.length ? ruleOffsets[i] : -1;
	}

	public boolean needBlockOccurrenceInfo() {
		return needBlockOccurrenceInfo;
	}
}
