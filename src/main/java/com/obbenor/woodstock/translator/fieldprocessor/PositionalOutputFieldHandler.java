/*
 * Renders one fixed-width record per call into a buffer the caller passes in. After the base class
 * acts and the values are converted, the buffer is cleared and the tag and each field are written
 * through put. Put pads the buffer with spaces up to each slot's end, so gaps between slots stay
 * blank.
 */
package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.translationobject.BlockSignature;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.PositionalBlockSignature;
import com.obbenor.woodstock.translator.translationobject.PositionalFieldDataObject;
import com.obbenor.woodstock.translator.util.StringBufferLight;

/**
 * Builds a positional record: the block's tag at its position, then each field's text at its
 * start position, cut to its length and padded with its pad char (justify 0 left, 1 right, 2
 * centred).
 */
public class PositionalOutputFieldHandler extends OutputFieldHandler {

	/** true when numbers are written packed (their bytes as chars) */
	boolean bPackedDecimal;

	public void setPackedDecimal(boolean packed) {
		bPackedDecimal = packed;
	}

	@Override
	public Object processFieldValues(Object blockData) {
		super.processFieldValues(blockData);
		// Null is returned before the buffer is cleared, so the buffer keeps its old contents.
		if (!convertStorageTypes()) return null;
		StringBufferLight buffer = (StringBufferLight) blockData;
		buffer.setLength(0);
		BlockSignature sig = currentBlock.getBlockSignature();
		if (sig instanceof PositionalBlockSignature) {
			PositionalBlockSignature p = (PositionalBlockSignature) sig;
			put(buffer, p.getTagPosition(), p.getTag().length(), p.getTag(), ' ', (byte) 0);
		}
		DataObject[] fields = currentBlock.getChildren();
		for (int i = 0; i < fields.length; i++) {
			PositionalFieldDataObject f = (PositionalFieldDataObject) fields[i];
			// A repeating field writes just one value, the repeat at position 1 of its slot.
			Object v = f.getMaxUsage() > 1 ? storage.getFieldInTemporaryStore(i, 1) : storage.getFieldInTemporaryStore(i);
			String text;
			if (v instanceof byte[]) {
				// Each byte becomes the char of the same value.
				text = new String((byte[]) v, java.nio.charset.StandardCharsets.ISO_8859_1);
			} else {
				text = v == null ? "" : v.toString();
			}
			put(buffer, f.getFieldStartPosition(), f.getFieldLength(), text, f.getPadChar(), f.getJustify());
		}
		return buffer;
	}

	private static void put(StringBufferLight buffer, int start, int length, String text, char pad, byte justify) {
		while (buffer.length() < start + length) buffer.append(' ');
		if (text.length() > length) text = text.substring(0, length);
		int free = length - text.length();
		// Example: length 5, text "AB", justify 2: free is 3 and left is 1, giving pad, A, B, pad,
		// pad; justify 1 gives left 3, and any other value left-justifies.
		int left = justify == 1 ? free : justify == 2 ? free / 2 : 0;
		for (int k = 0; k < length; k++) {
			char c;
			if (k < left) c = pad;
			else if (k < left + text.length()) c = text.charAt(k - left);
			else c = pad;
			buffer.setCharAt(start + k, c);
		}
	}
}
