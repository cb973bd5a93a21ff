package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * A storage group of a map: where the values of one group's fields are kept (its id, name, parent
 * group, nesting depth, number of fields and the repeats it holds in memory).
 */
public class StorageGroupInfo {

	private final int groupId;
	private final String name;
	private final int parentId;
	private final int depth;
	private final int fieldCount;
	private final int maxOccurrences;

	public StorageGroupInfo(int groupId, String name, int parentId, int depth, int fieldCount, int maxOccurrences) {
		this.groupId = groupId;
		this.name = name;
		this.parentId = parentId;
		this.depth = depth;
		this.fieldCount = fieldCount;
		this.maxOccurrences = maxOccurrences;
	}

	/**
	 * group id (short), name, parent id (short, -1 none), depth and field count (short), max
	 * occurrences (int).
	 */
	static StorageGroupInfo read(LEDataInputStream in) throws IOException {
		int id = in.readShort();
		String name = DataObject.readString(in);
		int parent = in.readShort();
		int depth = in.readShort();
		int fields = in.readShort();
		int max = in.readInt();
		return new StorageGroupInfo(id, name, parent, depth, fields, max);
	}

	public int getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public int getParentId() {
		return parentId;
	}

	public int getDepth() {
		return depth;
	}

	public int getFieldCount() {
		return fieldCount;
	}

	public int getMaxOccurrences() {
		return maxOccurrences;
	}
}
