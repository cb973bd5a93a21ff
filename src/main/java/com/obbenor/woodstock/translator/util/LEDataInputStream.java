package com.obbenor.woodstock.translator.util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reads the little-endian fields of a compiled map: integers low byte first, and strings as fixed
 * width, zero-terminated byte fields in the map's encoding.
 */
public class LEDataInputStream extends FilterInputStream {

	private final DataInputStream in;
	private String encoding = "ISO-8859-1";

	public LEDataInputStream(InputStream is) {
		super(new DataInputStream(is));
		this.in = (DataInputStream) super.in;
	}

	/**
	 * The charset of the strings read after this call.
	 */
	public void setEncoding(String encoding) throws UnsupportedEncodingException {
		"".getBytes(encoding);
		this.encoding = encoding;
	}

	public String getEncoding() {
		return encoding;
	}

	@Override
	public int read(byte[] b) throws IOException {
		in.readFully(b);
		return b.length;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		in.readFully(b, off, len);
		return len;
	}

	public byte readByte() throws IOException {
		return in.readByte();
	}

	public int readUnsignedByte() throws IOException {
		return in.readUnsignedByte();
	}

	public short readShort() throws IOException {
		return (short) readUnsignedShort();
	}

	public int readUnsignedShort() throws IOException {
		int lo = in.readUnsignedByte();
		int hi = in.readUnsignedByte();
		return (hi << 8) | lo;
	}

	public int readInt() throws IOException {
		int b0 = in.readUnsignedByte();
		int b1 = in.readUnsignedByte();
		int b2 = in.readUnsignedByte();
		int b3 = in.readUnsignedByte();
		return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
	}

	/**
	 * A string field of size bytes: the text up to its first zero byte.
	 */
	public String readCString(int size) throws IOException {
		byte[] b = new byte[size];
		in.readFully(b);
		int len = 0;
		while (len < size && b[len] != 0) len++;
		return new String(b, 0, len, encoding);
	}

	public int skipBytes(int n) throws IOException {
		int left = n;
		while (left > 0) {
			int s = in.skipBytes(left);
			if (s <= 0) throw new EOFException();
			left -= s;
		}
		return n;
	}
}
