/*
 * Collects the rows of a map's SQL statements and sends them as JDBC batches. The caller names the
 * block with setBlock, sets its fields with setFieldData, and calls executeSQL once per row.
 * executeOutstandingBatchedStatements sends the batches, and close releases the statements and
 * connections. Field values are cleared only on setBlock, not after each row.
 */
package com.obbenor.woodstock.translator.util;

import com.obbenor.woodstock.translator.blockprocessor.SQLBlockHandler;
import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.SQLBlockSignature;
import com.obbenor.woodstock.translator.translationobject.SQLFieldDataObject;
import com.obbenor.woodstock.translator.translationobject.SQLFileFormat;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the statement blocks of an SQL map: each block's statement (its ? parameters are the
 * block's fields, by column id) is batched with the fields set, and the batches run when the
 * translation ends. The schema name fromSchema in a statement is replaced by toSchema.
 */
public class SQLWriter {

	private final TranslationEngineImpl engine;
	private final String fromSchema;
	private final String toSchema;
	private BlockDataObject block;
	/**
	 * Field values keyed by column id. Their ascending order, not the id itself, decides which ?
	 * parameter each value fills.
	 */
	private final TreeMap<Integer, Object> values = new TreeMap<Integer, Object>();
	private final Map<String, PreparedStatement> batches = new LinkedHashMap<String, PreparedStatement>();
	/**
	 * connections and pools are parallel lists: entry i of pools is the data source id that
	 * connection i came from, so close hands it back to the same pool.
	 */
	private final List<Connection> connections = new ArrayList<Connection>();
	private final List<String> pools = new ArrayList<String>();

	public SQLWriter(TranslationEngineImpl engine, String fromSchema, String toSchema) {
		this.engine = engine;
		this.fromSchema = fromSchema;
		this.toSchema = toSchema;
	}

	public void setBlock(BlockDataObject block) {
		this.block = block;
		values.clear();
	}

	public void setFieldData(SQLFieldDataObject field, Object value) {
		values.put(Integer.valueOf(field.getColumnId()), value);
	}

	/**
	 * Adds the block's statement with the fields set to its batch.
	 */
	public void executeSQL(SQLBlockHandler handler, String dataSourceId) {
		SQLBlockSignature sig = (SQLBlockSignature) block.getBlockSignature();
		SQLFileFormat format = (SQLFileFormat) engine.getTranslationObject().getDataModel().getInputFileFormat();
		String sql = format.getSQLStatementDef(sig.getQueryId()).getSQL();
		// Only a schema name followed by a dot is rewritten. With from A and to B, "select x from
		// A.T" becomes "select x from B.T".
		if (fromSchema != null && toSchema != null) sql = sql.replace(fromSchema + ".", toSchema + ".");
		try {
			// One prepared statement and connection per data source id and SQL text. A null id
			// gives the key prefix "null" and an empty one an empty prefix, so the two get
			// separate statements even though both use the default connection.
			String key = dataSourceId + "|" + sql;
			PreparedStatement ps = batches.get(key);
			if (ps == null) {
				Connection c = dataSourceId == null || dataSourceId.length() == 0 ? JDBCService.getConnection()
						: JDBCService.getConnection(dataSourceId);
				connections.add(c);
				pools.add(dataSourceId);
				ps = c.prepareStatement(sql);
				batches.put(key, ps);
			}
			// Values fill positions in ascending column id. With values {3:"a", 7:5} and three
			// parameters, p1 is "a", p2 is 5 and p3 is null; values beyond the parameter count are
			// dropped.
			int n = ps.getParameterMetaData().getParameterCount();
			int p = 1;
			for (Map.Entry<Integer, Object> v : values.entrySet()) {
				if (p > n) break;
				ps.setObject(p++, v.getValue());
			}
			for (; p <= n; p++) ps.setObject(p, null);
			ps.addBatch();
		} catch (Exception e) {
			throw new TranslationException("SQL block " + block.getName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Runs every batch.
	 */
	public void executeOutstandingBatchedStatements() {
		// Batches run in the order their statements were first prepared. The first SQLException
		// stops the rest and is rethrown as a TranslationException.
		try {
			for (PreparedStatement ps : batches.values()) {
				ps.executeBatch();
			}
		} catch (SQLException e) {
			throw new TranslationException(e);
		}
	}

	/**
	 * Closes the statements and gives the connections back to their pools.
	 */
	public void close() {
		for (PreparedStatement ps : batches.values()) {
			try {
				ps.close();
			} catch (SQLException ignored) {
			}
		}
		batches.clear();
		for (int i = 0; i < connections.size(); i++) {
			String pool = pools.get(i);
			if (pool == null || pool.length() == 0) JDBCService.freeConnection(connections.get(i));
			else JDBCService.freeConnection(pool, connections.get(i));
		}
		connections.clear();
		pools.clear();
	}
}
