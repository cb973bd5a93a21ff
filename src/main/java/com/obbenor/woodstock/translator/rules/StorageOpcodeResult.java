package com.obbenor.woodstock.translator.rules;

/**
 * How often a block (by record id) was matched on one side of a translation.
 */
public class StorageOpcodeResult {

	private final int recordId;
	private final int field;
	private final boolean input;
	private int occurrences;

	public StorageOpcodeResult(int recordId, int field, boolean input) {
		this.recordId = recordId;
		this.field = field;
		this.input = input;
	}

	/**
	 * The key of a record id, field and side.
	 */
	public static Long getKey(int recordId, int field, boolean input) {
		return Long.valueOf(((long) recordId << 33) | ((field & 0xffffffffL) << 1) | (input ? 1 : 0));
	}

	public void updateOccurrences() {
		occurrences++;
	}

	public int getOccurrences() {
		return occurrences;
	}

	public int getRecordId() {
		return recordId;
	}

	public int getField() {
		return field;
	}

	public boolean isInput() {
		return input;
	}
}
