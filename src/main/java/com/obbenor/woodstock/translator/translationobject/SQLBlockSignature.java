package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * A block of SQL data: its kind (1 a row of a query, 2 a statement to run) and the data source
 * (pool) its statement runs on.
 */
public class SQLBlockSignature implements BlockSignature {

	private byte blockType;
	private short queryId = -1;
	private String dataSourceId = "";

	/**
	 * block type (byte), query id (short), data source.
	 */
	public void loadFromStream(LEDataInputStream in) throws IOException {
		blockType = in.readByte();
		queryId = in.readShort();
		dataSourceId = DataObject.readString(in);
	}

	public byte getBlockType() {
		return blockType;
	}

	public short getQueryId() {
		return queryId;
	}

	public String getDataSourceId() {
		return dataSourceId;
	}

	/**
	 * The query the block reads (its id).
	 */
	public String getIdTag() {
		return Short.toString(queryId);
	}
}
