package com.obbenor.woodstock.translator.storage;

import com.obbenor.woodstock.translator.util.VectorLight;

/**
 * The field values of the block in hand, slot by slot (slot i is field i of the block), before
 * they are persisted to the group table. A slot is associated with the storage group and field its
 * value goes to; a repeating field holds its values in a VectorLight.
 */
public final class TemporaryStore {

	private Object[] values;
	private int[] groupIds;
	private int[] fieldIds;
	private int[] maxRepeats;
	private String[] names;
	private int currentSize;

	public TemporaryStore(int maxFields) {
		allocate(Math.max(maxFields, 1));
		newAssociations();
	}

	private void allocate(int n) {
		values = new Object[n];
		groupIds = new int[n];
		fieldIds = new int[n];
		maxRepeats = new int[n];
		names = new String[n];
	}

	public void setCurrentSize(int size) {
		if (size > values.length) {
			Object[] v = values;
			int[] g = groupIds, f = fieldIds, m = maxRepeats;
			String[] n = names;
			allocate(size);
			System.arraycopy(v, 0, values, 0, v.length);
			System.arraycopy(g, 0, groupIds, 0, g.length);
			System.arraycopy(f, 0, fieldIds, 0, f.length);
			System.arraycopy(m, 0, maxRepeats, 0, m.length);
			System.arraycopy(n, 0, names, 0, n.length);
			for (int i = v.length; i < size; i++) {
				groupIds[i] = -1;
				fieldIds[i] = -1;
			}
		}
		currentSize = size;
	}

	public int getCurrentSize() {
		return currentSize;
	}

	/**
	 * Associates slot temporaryId with the storage group and field of its value.
	 */
	public void useField(int temporaryId, int groupId, int fieldId, int maxRepeat, String name) {
		if (temporaryId >= values.length) setCurrentSize(temporaryId + 1);
		groupIds[temporaryId] = groupId;
		fieldIds[temporaryId] = fieldId;
		maxRepeats[temporaryId] = maxRepeat;
		names[temporaryId] = name;
	}

	/**
	 * Drops every association and value.
	 */
	public void newAssociations() {
		for (int i = 0; i < values.length; i++) {
			values[i] = null;
			groupIds[i] = -1;
			fieldIds[i] = -1;
			maxRepeats[i] = 0;
			names[i] = null;
		}
	}

	public void clearData() {
		for (int i = 0; i < values.length; i++) values[i] = null;
	}

	public Object getField(int temporaryId) {
		return values[temporaryId];
	}

	public void setField(int temporaryId, Object value) {
		values[temporaryId] = value;
	}

	public Object getField(int temporaryId, int repeat) {
		Object v = values[temporaryId];
		if (v instanceof VectorLight) {
			VectorLight vl = (VectorLight) v;
			return repeat < vl.size() ? vl.elementAt(repeat) : null;
		}
		return repeat == 0 ? v : null;
	}

	public void setField(int temporaryId, int repeat, Object value) {
		VectorLight vl = repeats(temporaryId);
		if (repeat >= vl.size()) vl.setSize(repeat + 1);
		vl.setElementAt(value, repeat);
	}

	/**
	 * Sets the number of values of a repeating field (dropping those past it).
	 */
	public void setFieldRepeatCount(int temporaryId, int count) {
		repeats(temporaryId).setSize(count);
	}

	private VectorLight repeats(int temporaryId) {
		Object v = values[temporaryId];
		if (!(v instanceof VectorLight)) {
			VectorLight vl = new VectorLight();
			if (v != null) vl.addElement(v);
			values[temporaryId] = vl;
			return vl;
		}
		return (VectorLight) v;
	}

	/**
	 * The slot associated with the storage group and field, -1 none.
	 */
	public int searchForPersistantIds(int groupId, int fieldId) {
		for (int i = 0; i < currentSize; i++) {
			if (groupIds[i] == groupId && fieldIds[i] == fieldId) return i;
		}
		return -1;
	}

	/**
	 * Writes each associated value to the group table at the location; the n-th value of a
	 * repeating field goes to the n-th instance of its group one level below the location.
	 */
	public void persistToMainStore(GroupTable groups, Index index) {
		for (int i = 0; i < currentSize; i++) {
			if (groupIds[i] == -1 || fieldIds[i] == -1 || values[i] == null) continue;
			if (values[i] instanceof VectorLight) {
				VectorLight vl = (VectorLight) values[i];
				Index repeatIndex = index.clone();
				repeatIndex.setDepth(index.getDepth() + 1);
				for (int r = 0; r < vl.size(); r++) {
					if (vl.elementAt(r) == null) continue;
					repeatIndex.setElement(index.getDepth(), r);
					groups.setGroupValueAndCommitIt(groupIds[i], repeatIndex, fieldIds[i], vl.elementAt(r));
					groups.noteFieldLocation(names[i], groupIds[i], fieldIds[i], repeatIndex);
				}
			} else {
				groups.setGroupValueAndCommitIt(groupIds[i], index, fieldIds[i], values[i]);
				groups.noteFieldLocation(names[i], groupIds[i], fieldIds[i], index);
			}
		}
	}

	/**
	 * True when the group table holds a value at the location for any associated slot.
	 */
	public boolean testMainStore(GroupTable groups, Index index) {
		for (int i = 0; i < currentSize; i++) {
			if (groupIds[i] != -1 && fieldIds[i] != -1 && groups.testFieldInstance(groupIds[i], index, fieldIds[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * After an instance of a group was deleted: the slots of that group take their values again
	 * from the group table at the current location (none when there is no current location).
	 */
	public void reloadFromMainStore(GroupTable groups, int groupId, Index index, Index currentIndex) {
		for (int i = 0; i < currentSize; i++) {
			if (groupIds[i] == groupId) {
				values[i] = currentIndex == null ? null : groups.getGroupValue(groupId, currentIndex, fieldIds[i]);
			}
		}
	}
}
