package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * The input or output side of a map: the settings of its syntax (read by each kind) and its root
 * group, the top of its data model, whose parent (and only child of the file format) it is.
 */
public abstract class FileFormat extends GroupDataObject {

	protected GroupDataObject rootGroup;
	protected boolean useSuppressionCharacter;
	protected char suppressionCharacter;

	/**
	 * the common fields, whether a suppression character is used and the character (byte each), the
	 * syntax settings, then the root group (type code and object).
	 */
	@Override
	public void loadFromStream(LEDataInputStream in, SyntaxFactory factory) throws IOException {
		name = readString(in);
		minUsage = in.readInt();
		maxUsage = in.readInt();
		choiceType = in.readByte();
		anyOrderFlag = in.readByte();
		useSuppressionCharacter = in.readByte() == 1;
		suppressionCharacter = (char) in.readUnsignedByte();
		loadSyntaxSettings(in);
		DataObject root = readObject(in, factory, this);
		if (!(root instanceof GroupDataObject)) {
			throw new IOException("the root of " + name + " is no group");
		}
		rootGroup = (GroupDataObject) root;
		children = new DataObject[] { rootGroup };
	}

	protected abstract void loadSyntaxSettings(LEDataInputStream in) throws IOException;

	/**
	 * True when a field holding only the suppression character is written empty.
	 */
	public boolean getUseSuppressionCharacter() {
		return useSuppressionCharacter;
	}

	public char getSuppressionCharacter() {
		return suppressionCharacter;
	}

	public GroupDataObject getRootGroup() {
		return rootGroup;
	}
}
