package com.obbenor.woodstock.translator.storage;

/**
 * Where the value of a named field of the document is stored: its storage group and field, at a
 * location of the group tree.
 */
public final class FieldLocation {

	private final int groupId;
	private final int fieldId;
	private final Index index;

	public FieldLocation(int groupId, int fieldId, Index index) {
		this.groupId = groupId;
		this.fieldId = fieldId;
		this.index = index;
	}

	public int getGroupId() {
		return groupId;
	}

	public int getFieldId() {
		return fieldId;
	}

	public Index getIndex() {
		return index;
	}
}
