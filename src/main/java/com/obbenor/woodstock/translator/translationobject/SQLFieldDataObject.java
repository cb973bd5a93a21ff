package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * A field of SQL data: the query and column it comes from (or goes to) and whether it may be null.
 */
public class SQLFieldDataObject extends FieldDataObject {

	private short queryId = -1;
	private short columnId = -1;
	private String columnName;
	private boolean nullable;

	/**
	 * the field, then query id and column id (short), column name (empty: none), nullable (byte).
	 */
	@Override
	public void loadFromStream(LEDataInputStream in, SyntaxFactory factory) throws IOException {
		super.loadFromStream(in, factory);
		queryId = in.readShort();
		columnId = in.readShort();
		String c = readString(in);
		columnName = c.length() == 0 ? null : c;
		nullable = in.readByte() == 1;
	}

	public short getQueryId() {
		return queryId;
	}

	public short getColumnId() {
		return columnId;
	}

	public String getColumnName() {
		return columnName;
	}

	public boolean isNullable() {
		return nullable;
	}
}
