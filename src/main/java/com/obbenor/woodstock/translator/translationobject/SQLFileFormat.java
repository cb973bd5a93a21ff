package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * The SQL side of a map: its statements (queries), by id.
 */
public class SQLFileFormat extends FileFormat {

	/**
	 * One statement of the map: its name, its SQL text (parameters as ?) and its data source.
	 */
	public static final class SQLStatementDef {
		private final String name;
		private final String sql;
		private final String dataSourceId;

		public SQLStatementDef(String name, String sql, String dataSourceId) {
			this.name = name;
			this.sql = sql;
			this.dataSourceId = dataSourceId;
		}

		public String getName() {
			return name;
		}

		public String getSQL() {
			return sql;
		}

		public String getDataSourceId() {
			return dataSourceId;
		}
	}

	private SQLStatementDef[] statements = new SQLStatementDef[0];

	/**
	 * the number of statements (short), then each: name, SQL, data source.
	 */
	@Override
	protected void loadSyntaxSettings(LEDataInputStream in) throws IOException {
		int n = in.readUnsignedShort();
		statements = new SQLStatementDef[n];
		for (int i = 0; i < n; i++) {
			statements[i] = new SQLStatementDef(readString(in), readString(in), readString(in));
		}
	}

	public SQLStatementDef getSQLStatementDef(short id) {
		return statements[id];
	}

	public int getSQLStatementCount() {
		return statements.length;
	}
}
