/*
 * Holds text in a char array whose first length chars are the text and which is replaced by a
 * larger one only when an append, insert or setLength needs more room. getBuffer hands out that
 * same array, so a caller's copy no longer follows the text once the array has grown.
 */
package com.obbenor.woodstock.translator.util;

/**
 * A growable char buffer without synchronisation that lends its array (the block buffers of the
 * engine).
 */
public final class StringBufferLight implements CharSequence {

	private char[] buffer;
	private int length;

	public StringBufferLight() {
		this(16);
	}

	public StringBufferLight(int capacity) {
		// A capacity of zero or below still gives a one-char array instead of an empty one or a
		// NegativeArraySizeException.
		buffer = new char[Math.max(capacity, 1)];
	}

	public StringBufferLight(String s) {
		buffer = new char[Math.max(s.length(), 1)];
		s.getChars(0, s.length(), buffer, 0);
		length = s.length();
	}

	private void ensure(int size) {
		if (size > buffer.length) {
			// Grows to at least double: with 16 chars, a size of 17 gives 32 and a size of 40
			// gives 40; only the first length chars are copied.
			char[] b = new char[Math.max(size, buffer.length * 2)];
			System.arraycopy(buffer, 0, b, 0, length);
			buffer = b;
		}
	}

	public StringBufferLight append(char c) {
		ensure(length + 1);
		buffer[length++] = c;
		return this;
	}

	public StringBufferLight append(String s) {
		// A null string is appended as the four chars "null".
		if (s == null) s = "null";
		ensure(length + s.length());
		s.getChars(0, s.length(), buffer, length);
		length += s.length();
		return this;
	}

	public StringBufferLight insert(int offset, char c) {
		checkOffset(offset);
		ensure(length + 1);
		// Shifts the tail right by one before writing; arraycopy handles the overlapping ranges.
		System.arraycopy(buffer, offset, buffer, offset + 1, length - offset);
		buffer[offset] = c;
		length++;
		return this;
	}

	public StringBufferLight insert(int offset, StringBufferLight s) {
		checkOffset(offset);
		int n = s.length;
		ensure(length + n);
		System.arraycopy(buffer, offset, buffer, offset + n, length - offset);
		System.arraycopy(s.buffer, 0, buffer, offset, n);
		length += n;
		return this;
	}

	private void checkOffset(int offset) {
		if (offset < 0 || offset > length) throw new StringIndexOutOfBoundsException(offset);
	}

	@Override
	public char charAt(int i) {
		if (i < 0 || i >= length) throw new StringIndexOutOfBoundsException(i);
		return buffer[i];
	}

	public void setCharAt(int i, char c) {
		if (i < 0 || i >= length) throw new StringIndexOutOfBoundsException(i);
		buffer[i] = c;
	}

	@Override
	public int length() {
		return length;
	}

	/**
	 * Shorter cuts the text, longer pads it with zero chars.
	 */
	public void setLength(int newLength) {
		if (newLength < 0) throw new StringIndexOutOfBoundsException(newLength);
		ensure(newLength);
		// Only the chars between the old and new length are zeroed; shortening leaves the old
		// chars in the array past length.
		for (int i = length; i < newLength; i++) buffer[i] = 0;
		length = newLength;
	}

	/**
	 * The array itself: only its first length() chars are text.
	 */
	public char[] getBuffer() {
		return buffer;
	}

	public String substring(int start, int end) {
		if (start < 0 || end > length || start > end) throw new StringIndexOutOfBoundsException(start);
		return new String(buffer, start, end - start);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return substring(start, end);
	}

	@Override
	public String toString() {
		return new String(buffer, 0, length);
	}
}
