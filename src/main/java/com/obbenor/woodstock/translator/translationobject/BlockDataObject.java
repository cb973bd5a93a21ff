package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * A block (record, segment, element) of the data model: two signatures that identify it in the
 * data, its record id, the loop control of its repeats, and its fields. A block is the group of
 * its fields.
 */
public class BlockDataObject extends GroupDataObject {

	/** loop control: 0 none, 3 the block ends its loop */
	protected byte loopControl;
	protected int recordId;
	protected BlockSignature blockSignature;
	protected BlockSignature blockSignature2;
	/** conditional relationships of its fields: the type char, then the field indices */
	protected int[][] conditionalRelationships = new int[0][];

	public BlockDataObject(BlockSignature blockSignature, BlockSignature blockSignature2) {
		this.blockSignature = blockSignature;
		this.blockSignature2 = blockSignature2;
	}

	/**
	 * the common fields, record id (int), loop control (byte), each signature, then the group part
	 * (ids, rules, fields), then its conditional relationships: their number (short), each a type
	 * (byte: P paired, R required, E exclusion, C conditional, L list conditional), the number of
	 * fields (byte) and each field's index (short).
	 */
	@Override
	public void loadFromStream(LEDataInputStream in, SyntaxFactory factory) throws IOException {
		name = readString(in);
		minUsage = in.readInt();
		maxUsage = in.readInt();
		choiceType = in.readByte();
		anyOrderFlag = in.readByte();
		recordId = in.readInt();
		loopControl = in.readByte();
		if (blockSignature != null) blockSignature.loadFromStream(in);
		if (blockSignature2 != null) blockSignature2.loadFromStream(in);
		loadGroup(in, factory);
		int n = in.readUnsignedShort();
		conditionalRelationships = new int[n][];
		for (int i = 0; i < n; i++) {
			int type = in.readUnsignedByte();
			int count = in.readUnsignedByte();
			int[] rel = new int[count + 1];
			rel[0] = type;
			for (int k = 1; k <= count; k++) rel[k] = in.readShort();
			conditionalRelationships[i] = rel;
		}
	}

	public boolean getContainsConditionalRelationship() {
		return conditionalRelationships.length > 0;
	}

	public int[][] getConditionalRelationships() {
		return conditionalRelationships;
	}

	public int getMinUsage() {
		return minUsage;
	}

	public int getRecordId() {
		return recordId;
	}

	public byte getLoopControl() {
		return loopControl;
	}

	public void setLoopControl(byte loopControl) {
		this.loopControl = loopControl;
	}

	public BlockSignature getBlockSignature() {
		return blockSignature;
	}

	public BlockSignature getBlockSignature2() {
		return blockSignature2;
	}
}
