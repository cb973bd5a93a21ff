package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * The encodings a map names for its input and its output, by position (1 the first); null where it
 * names none.
 */
public class EncodingInfo {

	private String[] input = new String[0];
	private String[] output = new String[0];

	/**
	 * the number of input encodings (byte) and each, then the same for the output.
	 */
	public void loadFromStream(LEDataInputStream in) throws IOException {
		input = readList(in);
		output = readList(in);
	}

	private static String[] readList(LEDataInputStream in) throws IOException {
		String[] list = new String[in.readUnsignedByte()];
		for (int i = 0; i < list.length; i++) {
			list[i] = DataObject.readString(in);
		}
		return list;
	}

	public String getInputEncodingAt(int pos) {
		return at(input, pos);
	}

	public String getOutputEncodingAt(int pos) {
		return at(output, pos);
	}

	private static String at(String[] list, int pos) {
		if (pos < 1 || pos > list.length || list[pos - 1].length() == 0) return null;
		return list[pos - 1];
	}
}
