package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * A field of a block: its field id in the block, where its value is stored (storage group and
 * field), the composite it belongs to (-1 none) and its limits. The max usage is the number of
 * repeats.
 */
public class FieldDataObject extends DataObject {

	protected short fieldId;
	protected short storageGroupId = -1;
	protected short storageFieldId = -1;
	protected short compositeID = -1;
	protected boolean mandatory;
	protected FieldLimits fieldLimits = new FieldLimits();

	/**
	 * the common fields, field id, storage group, storage field and composite id (short), mandatory
	 * (byte), then the limits.
	 */
	@Override
	public void loadFromStream(LEDataInputStream in, SyntaxFactory factory) throws IOException {
		super.loadFromStream(in, factory);
		fieldId = in.readShort();
		storageGroupId = in.readShort();
		storageFieldId = in.readShort();
		compositeID = in.readShort();
		mandatory = in.readByte() == 1;
		fieldLimits.loadFromStream(in);
	}

	public short getFieldId() {
		return fieldId;
	}

	public short getStorageGroupId() {
		return storageGroupId;
	}

	public short getStorageFieldId() {
		return storageFieldId;
	}

	public short getCompositeID() {
		return compositeID;
	}

	public int getMaxUsage() {
		return maxUsage;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public FieldLimits getFieldLimits() {
		return fieldLimits;
	}
}
