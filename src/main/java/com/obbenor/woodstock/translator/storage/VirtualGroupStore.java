/*
 * Keeps GroupTable instances in an access-ordered map of at most MEMORY_INSTANCES entries and
 * writes the least recently used ones to a DiskHashMap. An instance sits in one place only: get
 * moves a paged-out one back into memory, and put drops any disk copy. keySet joins the keys of
 * both.
 */
package com.obbenor.woodstock.translator.storage;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The group instances of a large document: the most recently used ones stay in memory, the others
 * are paged out to a DiskHashMap and paged in when used again.
 */
public final class VirtualGroupStore {

	/** instances kept in memory */
	static final int MEMORY_INSTANCES = 10000;

	/**
	 * Static, so it sums across every store; it is only updated through the synchronized
	 * addBytesWritten.
	 */
	private static long totalBytesWrittenToDisk;

	private final LinkedHashMap<GroupTable.Key, GroupTable.Instance> memory =
			new LinkedHashMap<GroupTable.Key, GroupTable.Instance>(256, 0.75f, true);
	private final DiskHashMap disk;
	private long pagedOut;
	private long pagedIn;

	public VirtualGroupStore(boolean useBigDecimal) {
		disk = new DiskHashMap(useBigDecimal);
	}

	public static long getTotalBytesWrittenToDisk() {
		return totalBytesWrittenToDisk;
	}

	static synchronized void addBytesWritten(long n) {
		totalBytesWrittenToDisk += n;
	}

	public void setEncoding(String encoding) {
		disk.setEncoding(encoding);
	}

	public GroupTable.Instance get(GroupTable.Key k) {
		GroupTable.Instance i = memory.get(k);
		if (i == null && disk.containsKey(k)) {
			// Moving rather than copying keeps the instance in one place; the pageOut that follows
			// may evict another entry.
			i = disk.remove(k);
			pagedIn++;
			memory.put(k, i);
			pageOut();
		}
		return i;
	}

	public void put(GroupTable.Key k, GroupTable.Instance i) {
		// Drops any older disk copy so that remove and keySet cannot find a stale instance.
		disk.remove(k);
		memory.put(k, i);
		pageOut();
	}

	public GroupTable.Instance remove(GroupTable.Key k) {
		GroupTable.Instance i = memory.remove(k);
		if (i == null && disk.containsKey(k)) i = disk.remove(k);
		return i;
	}

	public Set<GroupTable.Key> keySet() {
		Set<GroupTable.Key> keys = new java.util.HashSet<GroupTable.Key>(memory.keySet());
		keys.addAll(disk.keySet());
		return keys;
	}

	private void pageOut() {
		Iterator<Map.Entry<GroupTable.Key, GroupTable.Instance>> it = memory.entrySet().iterator();
		// Evicts from the front until the size is back at the cap: with 10001 entries, one is
		// written out.
		while (memory.size() > MEMORY_INSTANCES && it.hasNext()) {
			Map.Entry<GroupTable.Key, GroupTable.Instance> e = it.next();
			addBytesWritten(disk.put(e.getKey(), e.getValue()));
			it.remove();
			pagedOut++;
		}
	}

	public long getPagedOutCount() {
		return pagedOut;
	}

	public long getPagedInCount() {
		return pagedIn;
	}

	public void close() {
		memory.clear();
		disk.close();
	}
}
