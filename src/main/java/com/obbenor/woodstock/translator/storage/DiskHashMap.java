/*
 * Pages GroupTable instances out to a temporary file that is created on first use. put serializes
 * an instance into a byte buffer, appends it at the end of the file and records its offset and
 * length under the key; remove reads that range back and drops the key. The file only grows, and
 * the space of removed or replaced entries is freed only when close deletes the file. The text
 * encoding must be the same at a put and at the matching remove, since both use the current
 * setting.
 */
package com.obbenor.woodstock.translator.storage;

import com.obbenor.woodstock.translator.util.SmartDate;
import com.obbenor.woodstock.translator.util.SmartReal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Group instances paged out to a temporary file: each is written at the end of the file and found
 * again through an in-memory index of offsets. Values are written by kind (text in the store's
 * encoding, real numbers, dates, other numbers as text).
 */
public final class DiskHashMap {

	/**
	 * Shared by every instance in the process; updates are synchronized on the class.
	 */
	private static long totalBytesWrittenToDisk;

	private final boolean useBigDecimal;
	/**
	 * Maps each key to the file offset and byte length of its latest write.
	 */
	private final Map<GroupTable.Key, long[]> index = new HashMap<GroupTable.Key, long[]>();
	private RandomAccessFile file;
	private File path;
	private String encoding = "UTF-8";

	public DiskHashMap(boolean useBigDecimal) {
		this.useBigDecimal = useBigDecimal;
	}

	public static long getTotalBytesWrittenToDisk() {
		return totalBytesWrittenToDisk;
	}

	public void setEncoding(String encoding) {
		// A null encoding keeps the current one.
		if (encoding != null) this.encoding = encoding;
	}

	public boolean containsKey(GroupTable.Key k) {
		return index.containsKey(k);
	}

	public Set<GroupTable.Key> keySet() {
		return index.keySet();
	}

	/**
	 * Writes the instance; returns the bytes written.
	 */
	public long put(GroupTable.Key k, GroupTable.Instance instance) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bo);
			out.writeBoolean(instance.committed);
			out.writeInt(instance.values.length);
			for (Object v : instance.values) {
				writeValue(out, v);
			}
			out.flush();
			byte[] b = bo.toByteArray();
			RandomAccessFile f = file();
			// Writing at the current length appends. Putting an existing key again leaves the old
			// bytes in place and points the index at the new ones.
			long pos = f.length();
			f.seek(pos);
			f.write(b);
			index.put(k, new long[] { pos, b.length });
			synchronized (DiskHashMap.class) {
				totalBytesWrittenToDisk += b.length;
			}
			return b.length;
		} catch (IOException e) {
			throw new IllegalStateException("paging out group data failed", e);
		}
	}

	public GroupTable.Instance remove(GroupTable.Key k) {
		long[] at = index.remove(k);
		if (at == null) return null;
		try {
			// The record is read whole and decoded from memory in the order put wrote it: the
			// committed flag, the value count, then each value.
			byte[] b = new byte[(int) at[1]];
			file.seek(at[0]);
			file.readFully(b);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
			boolean committed = in.readBoolean();
			GroupTable.Instance i = new GroupTable.Instance(in.readInt());
			for (int f = 0; f < i.values.length; f++) {
				i.values[f] = readValue(in);
			}
			i.committed = committed;
			return i;
		} catch (IOException e) {
			throw new IllegalStateException("paging in group data failed", e);
		}
	}

	private void writeValue(DataOutputStream out, Object v) throws IOException {
		if (v == null) {
			out.writeByte(0);
		} else if (v instanceof SmartReal) {
			out.writeByte(2);
			// Reals are stored as plain decimal text and rebuilt on read with this map's
			// big-decimal setting.
			writeText(out, ((SmartReal) v).toBigDecimal(false).toPlainString());
		} else if (v instanceof SmartDate) {
			out.writeByte(3);
			out.writeLong(((SmartDate) v).getTime());
		} else if (v instanceof Long || v instanceof Integer) {
			out.writeByte(4);
			out.writeLong(((Number) v).longValue());
		} else {
			out.writeByte(1);
			writeText(out, v.toString());
		}
	}

	private void writeText(DataOutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(encoding);
		out.writeInt(b.length);
		out.write(b);
	}

	private Object readValue(DataInputStream in) throws IOException {
		switch (in.readByte()) {
		case 0:
			return null;
		case 2:
			return SmartReal.valueOf(readText(in), -1, useBigDecimal);
		case 3:
			return new SmartDate(in.readLong());
		case 4:
			return Long.valueOf(in.readLong());
		default:
			// Tag 1 (text) and any unknown tag are read as text.
			return readText(in);
		}
	}

	private String readText(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, encoding);
	}

	private RandomAccessFile file() throws IOException {
		if (file == null) {
			path = File.createTempFile("txgroups", ".dat");
			// The file is also removed at JVM exit if close is never called.
			path.deleteOnExit();
			file = new RandomAccessFile(path, "rw");
		}
		return file;
	}

	public void close() {
		index.clear();
		try {
			if (file != null) file.close();
		} catch (IOException ignored) {
		}
		// After close the index is empty, and a further put creates a fresh temporary file.
		if (path != null) path.delete();
		file = null;
		path = null;
	}
}
