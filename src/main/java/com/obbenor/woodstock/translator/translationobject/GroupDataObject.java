package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * A group of the data model: its group and storage group ids, the rules that run on it, and its
 * children (groups and blocks; the fields of a block).
 */
public class GroupDataObject extends DataObject {

	protected short groupId;
	protected short storageGroupId = -1;
	protected int rulesIndex = -1;
	protected short numRules;
	protected DataObject[] children = new DataObject[0];

	public GroupDataObject() {
	}

	public GroupDataObject(short type) {
		super(type);
	}

	/**
	 * the common fields, then the group part.
	 */
	@Override
	public void loadFromStream(LEDataInputStream in, SyntaxFactory factory) throws IOException {
		super.loadFromStream(in, factory);
		loadGroup(in, factory);
	}

	/**
	 * group id and storage group id (short), the index of its first rule (int), its number of
	 * rules (short), then its children: their number (short) and each object.
	 */
	protected void loadGroup(LEDataInputStream in, SyntaxFactory factory) throws IOException {
		groupId = in.readShort();
		storageGroupId = in.readShort();
		rulesIndex = in.readInt();
		numRules = in.readShort();
		int count = in.readUnsignedShort();
		children = new DataObject[count];
		for (int i = 0; i < count; i++) {
			children[i] = readObject(in, factory, this);
		}
	}

	public short getGroupId() {
		return groupId;
	}

	public short getStorageGroupId() {
		return storageGroupId;
	}

	public int getRulesIndex() {
		return rulesIndex;
	}

	public short getNumRules() {
		return numRules;
	}

	public int getChildCount() {
		return children.length;
	}

	/**
	 * Child i, null past the last.
	 */
	public DataObject getChild(int i) {
		return i >= 0 && i < children.length ? children[i] : null;
	}

	public DataObject[] getChildren() {
		return children;
	}
}
