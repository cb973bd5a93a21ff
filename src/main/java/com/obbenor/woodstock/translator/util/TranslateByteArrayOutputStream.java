package com.obbenor.woodstock.translator.util;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that lends its buffer without copying it.
 */
public class TranslateByteArrayOutputStream extends ByteArrayOutputStream {

	public TranslateByteArrayOutputStream(int size) {
		super(size);
	}

	/**
	 * The buffer itself, not a copy: only its first size() bytes are data, and it is only valid
	 * until the next write or reset.
	 */
	public byte[] getByteArray() {
		return buf;
	}
}
