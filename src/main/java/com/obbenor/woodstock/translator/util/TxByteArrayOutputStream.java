package com.obbenor.woodstock.translator.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * The byte buffer of a binary block: bytes are read and deleted in place, and its text is decoded in
 * the document's encoding.
 */
public class TxByteArrayOutputStream extends ByteArrayOutputStream {

	private String encoding;

	public TxByteArrayOutputStream(int size) {
		super(size);
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public byte byteAt(int i) {
		if (i < 0 || i >= count) throw new ArrayIndexOutOfBoundsException(i);
		return buf[i];
	}

	public void deleteByteAt(int i) {
		if (i < 0 || i >= count) throw new ArrayIndexOutOfBoundsException(i);
		System.arraycopy(buf, i + 1, buf, i, count - i - 1);
		count--;
	}

	/**
	 * len bytes from offset, decoded in the encoding (the platform's without one).
	 */
	public String toString(int offset, int len) {
		if (offset < 0 || len < 0 || offset + len > count) throw new ArrayIndexOutOfBoundsException(offset);
		if (encoding == null) return new String(buf, offset, len);
		try {
			return new String(buf, offset, len, encoding);
		} catch (UnsupportedEncodingException e) {
			return new String(buf, offset, len);
		}
	}

	@Override
	public synchronized String toString() {
		return toString(0, count);
	}
}
