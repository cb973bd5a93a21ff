package com.obbenor.woodstock.translator.storage;

import com.obbenor.woodstock.translator.translationobject.StorageGroupInfo;
import com.obbenor.woodstock.translator.util.DataConverter;
import com.obbenor.woodstock.translator.util.VectorLight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The main store: the field values of every instance of every storage group. An instance is found
 * by its group and the occurrences of the location, as many levels as the group's depth; the last
 * level counts the instances of the group in its parent. Data written is uncommitted until its
 * instance is committed; clearing an instance drops uncommitted data. Group id -1 is no storage.
 * With large file support the
 * instances live in a VirtualGroupStore that pages to disk.
 */
public final class GroupTable {

	/** the values of one instance */
	static final class Instance implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		Object[] values;
		boolean committed;

		Instance(int fields) {
			values = new Object[Math.max(fields, 1)];
		}
	}

	private final StorageSystem storage;
	private final boolean largeFileSupport;
	private final boolean useBigDecimal;
	private StorageGroupInfo[] info;
	private int[] depths;
	private final Map<Key, Instance> memory = new HashMap<Key, Instance>();
	private VirtualGroupStore virtual;
	private String encoding;
	private long sortCount;

	/** an instance's key: group and occurrences */
	static final class Key implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		final int groupId;
		final int[] occ;

		Key(int groupId, int[] occ) {
			this.groupId = groupId;
			this.occ = occ;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Key)) return false;
			Key k = (Key) o;
			return k.groupId == groupId && java.util.Arrays.equals(k.occ, occ);
		}

		@Override
		public int hashCode() {
			return groupId * 31 + java.util.Arrays.hashCode(occ);
		}

		@Override
		public String toString() {
			return groupId + java.util.Arrays.toString(occ);
		}
	}

	public GroupTable(StorageSystem storage, int maxGroups, boolean manifestGetFieldBugFor2x,
			boolean largeFileSupport, byte maxDepth, boolean useBigDecimal) {
		this.storage = storage;
		this.largeFileSupport = largeFileSupport;
		this.useBigDecimal = useBigDecimal;
		this.info = new StorageGroupInfo[Math.max(maxGroups, 1)];
		this.depths = new int[info.length];
	}

	public void setStorageGroupInfo(StorageGroupInfo[] sgi) {
		for (StorageGroupInfo g : sgi) {
			setGroup(g);
		}
	}

	public void setGroup(StorageGroupInfo sgi) {
		int id = sgi.getGroupId();
		if (id >= info.length) {
			StorageGroupInfo[] i2 = new StorageGroupInfo[id + 1];
			int[] d2 = new int[id + 1];
			System.arraycopy(info, 0, i2, 0, info.length);
			System.arraycopy(depths, 0, d2, 0, depths.length);
			info = i2;
			depths = d2;
		}
		info[id] = sgi;
		depths[id] = sgi.getDepth();
	}

	public String getGroupName(int id) {
		return id >= 0 && id < info.length && info[id] != null ? info[id].getName() : null;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setGroupStoreEncoding(String encoding) {
		this.encoding = encoding;
		if (virtual != null) virtual.setEncoding(encoding);
	}

	private int fieldCount(int groupId) {
		return groupId < info.length && info[groupId] != null ? info[groupId].getFieldCount() : 1;
	}

	private Key key(int groupId, Index index) {
		int depth = groupId < depths.length ? depths[groupId] : index.getDepth();
		int[] occ = new int[depth];
		for (int l = 0; l < depth && l < index.getMaxDepth(); l++) occ[l] = index.getElement(l);
		return new Key(groupId, occ);
	}

	private Instance get(Key k) {
		if (largeFileSupport) return virtual().get(k);
		return memory.get(k);
	}

	private void put(Key k, Instance i) {
		if (largeFileSupport) virtual().put(k, i);
		else memory.put(k, i);
	}

	private Instance remove(Key k) {
		if (largeFileSupport) return virtual().remove(k);
		return memory.remove(k);
	}

	private Iterator<Key> keys() {
		return largeFileSupport ? new ArrayList<Key>(virtual().keySet()).iterator() : new ArrayList<Key>(memory.keySet()).iterator();
	}

	private VirtualGroupStore virtual() {
		if (virtual == null) {
			virtual = new VirtualGroupStore(useBigDecimal);
			virtual.setEncoding(encoding);
		}
		return virtual;
	}

	public Object getGroupValue(int groupId, Index index, int fieldId) {
		if (groupId < 0) return null;
		Instance i = get(key(groupId, index));
		return i == null || fieldId >= i.values.length ? null : i.values[fieldId];
	}

	public void setGroupValue(int groupId, Index index, int fieldId, Object value) {
		set(groupId, index, fieldId, value, false);
	}

	public void setGroupValueAndCommitIt(int groupId, Index index, int fieldId, Object value) {
		set(groupId, index, fieldId, value, true);
	}

	private void set(int groupId, Index index, int fieldId, Object value, boolean commit) {
		if (groupId < 0 || fieldId < 0) return;
		Key k = key(groupId, index);
		Instance i = get(k);
		if (i == null) i = new Instance(fieldCount(groupId));
		if (fieldId >= i.values.length) {
			Object[] v = new Object[fieldId + 1];
			System.arraycopy(i.values, 0, v, 0, i.values.length);
			i.values = v;
		}
		i.values[fieldId] = value;
		if (commit) i.committed = true;
		put(k, i);
	}

	/**
	 * Records where a named field was stored, when the storage system keeps that map.
	 */
	void noteFieldLocation(String name, int groupId, int fieldId, Index index) {
		if (name != null && storage != null && storage.isMaintainFieldNameValueMap()) {
			Key k = key(groupId, index);
			storage.addFieldLocation(name, new FieldLocation(groupId, fieldId, Index.fromIntArray(k.occ)));
		}
	}

	public boolean testFieldInstance(int groupId, Index index, int fieldId) {
		return getGroupValue(groupId, index, fieldId) != null;
	}

	public void commitGroupData(int groupId, Index index) {
		if (groupId < 0) return;
		Key k = key(groupId, index);
		Instance i = get(k);
		if (i != null) {
			i.committed = true;
			put(k, i);
		}
	}

	public void clearGroupData(int groupId, Index index) {
		if (groupId < 0) return;
		Key k = key(groupId, index);
		Instance i = get(k);
		if (i != null && !i.committed) remove(k);
	}

	/**
	 * The instances of the group in the location's level depth+1 under its first depth+1 levels
	 * (one past the highest occurrence); 1 or 0 for a group no deeper than that.
	 */
	public int countGroupInstances(int groupId, int depth, Index index) {
		int prefix = depth + 1;
		int count = 0;
		for (Iterator<Key> it = keys(); it.hasNext();) {
			Key k = it.next();
			if (k.groupId != groupId || !matches(k, index, Math.min(prefix, k.occ.length))) continue;
			if (k.occ.length > prefix) {
				count = Math.max(count, k.occ[prefix] + 1);
			} else {
				count = Math.max(count, 1);
			}
		}
		return count;
	}

	private static boolean matches(Key k, Index index, int levels) {
		for (int l = 0; l < levels; l++) {
			if (l >= index.getMaxDepth() || k.occ[l] != index.getElement(l)) return false;
		}
		return true;
	}

	/**
	 * Deletes the instance at the location; the later instances of the group in the same parent
	 * move up one.
	 */
	public void deleteGroupInstance(int groupId, Index index) {
		if (groupId < 0) return;
		Key k = key(groupId, index);
		if (remove(k) == null || k.occ.length == 0) return;
		int last = k.occ.length - 1;
		List<Key> later = new ArrayList<Key>();
		for (Iterator<Key> it = keys(); it.hasNext();) {
			Key o = it.next();
			if (o.groupId == groupId && o.occ.length == k.occ.length && o.occ[last] > k.occ[last]
					&& samePrefix(o, k, last)) {
				later.add(o);
			}
		}
		Collections.sort(later, new Comparator<Key>() {
			public int compare(Key a, Key b) {
				return a.occ[a.occ.length - 1] - b.occ[b.occ.length - 1];
			}
		});
		for (Key o : later) {
			Instance i = remove(o);
			int[] occ = o.occ.clone();
			occ[last]--;
			put(new Key(groupId, occ), i);
		}
	}

	private static boolean samePrefix(Key a, Key b, int levels) {
		for (int l = 0; l < levels; l++) {
			if (a.occ[l] != b.occ[l]) return false;
		}
		return true;
	}

	/**
	 * The instances of the group in the parent of the location, by occurrence.
	 */
	private List<Key> siblings(int groupId, Index index) {
		Key k = key(groupId, index);
		List<Key> list = new ArrayList<Key>();
		if (k.occ.length == 0) {
			if (get(k) != null) list.add(k);
			return list;
		}
		int last = k.occ.length - 1;
		for (Iterator<Key> it = keys(); it.hasNext();) {
			Key o = it.next();
			if (o.groupId == groupId && o.occ.length == k.occ.length && samePrefix(o, k, last)) list.add(o);
		}
		Collections.sort(list, new Comparator<Key>() {
			public int compare(Key a, Key b) {
				return a.occ[a.occ.length - 1] - b.occ[b.occ.length - 1];
			}
		});
		return list;
	}

	/**
	 * Sorts the instances of the group in the parent of the location by the given fields (Integer
	 * field ids), ascending; an instance without the field sorts first.
	 */
	public void sortGroup(int groupId, Index index, VectorLight sortFields, DataConverter converter) {
		List<Key> keys = siblings(groupId, index);
		List<Instance> instances = new ArrayList<Instance>();
		for (Key k : keys) instances.add(get(k));
		Collections.sort(instances, comparator(sortFields, sortFields));
		for (int i = 0; i < keys.size(); i++) put(keys.get(i), instances.get(i));
		sortCount++;
	}

	private static Comparator<Instance> comparator(final VectorLight fieldsA, final VectorLight fieldsB) {
		return new Comparator<Instance>() {
			public int compare(Instance a, Instance b) {
				for (int f = 0; f < fieldsA.size(); f++) {
					int c = compareValues(value(a, ((Number) fieldsA.elementAt(f)).intValue()),
							value(b, ((Number) fieldsB.elementAt(f)).intValue()));
					if (c != 0) return c;
				}
				return 0;
			}
		};
	}

	private static Object value(Instance i, int field) {
		return i == null || field >= i.values.length ? null : i.values[field];
	}

	@SuppressWarnings("unchecked")
	private static int compareValues(Object a, Object b) {
		if (a == null) return b == null ? 0 : -1;
		if (b == null) return 1;
		if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable<Object>) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}

	/**
	 * Merges the instances of the master and the detail group (each in the parent of its
	 * location), ordered by the collate fields (pairs of master field id and detail field id),
	 * into instances of the result group in the master's parent: each result instance holds the
	 * master's fields, or the detail's when it comes from the detail.
	 */
	public void collateGroups(int masterId, Index masterIndex, int detailId, Index detailIndex,
			VectorLight collateFields, int resultId, DataConverter converter) {
		VectorLight mf = new VectorLight();
		VectorLight df = new VectorLight();
		for (int i = 0; i + 1 < collateFields.size(); i += 2) {
			mf.addElement(collateFields.elementAt(i));
			df.addElement(collateFields.elementAt(i + 1));
		}
		List<Instance> masters = new ArrayList<Instance>();
		for (Key k : siblings(masterId, masterIndex)) masters.add(get(k));
		List<Instance> details = new ArrayList<Instance>();
		for (Key k : siblings(detailId, detailIndex)) details.add(get(k));
		Comparator<Instance> cmp = comparator(mf, df);
		Index at = masterIndex.clone();
		int last = Math.max(depths.length > resultId ? depths[resultId] : masterIndex.getDepth(), 1) - 1;
		int m = 0, d = 0, n = 0;
		while (m < masters.size() || d < details.size()) {
			Instance next;
			if (d >= details.size() || (m < masters.size() && cmp.compare(masters.get(m), details.get(d)) <= 0)) {
				next = masters.get(m++);
			} else {
				next = details.get(d++);
			}
			Instance copy = new Instance(next.values.length);
			System.arraycopy(next.values, 0, copy.values, 0, next.values.length);
			copy.committed = true;
			at.setElement(last, n++);
			put(key(resultId, at), copy);
		}
	}

	public long getPagedOutCount() {
		return virtual == null ? 0 : virtual.getPagedOutCount();
	}

	public long getPagedInCount() {
		return virtual == null ? 0 : virtual.getPagedInCount();
	}

	public long getSortCount() {
		return sortCount;
	}

	public void clear() {
		memory.clear();
		if (virtual != null) {
			virtual.close();
			virtual = null;
		}
	}
}
