/*
 * Holds the input and output schemas, root elements and validation settings of one business
 * process, and reads and writes them in BP_SCHEMA_MAPPING through the named SQL statements
 * bp_schema_select, bp_schema_insert and bp_schema_update. createInstance builds an object from
 * the seven values. lookup runs the select for a process name and builds an object from the
 * columns of the first row. add and update both go through write, which binds the same seven
 * values in one order. The setters change only the object in memory, so a change reaches the table
 * only through update.
 */
package com.obbenor.woodstock.services.soa.db;

import com.obbenor.refactor.soa.db.IBPSchemaMapping;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The schemas of a business process, one row of BP_SCHEMA_MAPPING per process name. The
 * static methods take a connection, or null for a pooled one.
 */
public class BPSchemaMapping implements IBPSchemaMapping {

	private String bpName;
	private String inputSchema;
	private String outputSchema;
	private String bpInputRoot;
	private String bpOutputRoot;
	private String inputSchemaValidation;
	private String outputSchemaValidation;

	public static IBPSchemaMapping createInstance(String bpName, String inputSchema, String outputSchema,
			String bpInputRoot, String bpOutputRoot, String inputSchemaValidation, String outputSchemaValidation) {
		BPSchemaMapping m = new BPSchemaMapping();
		m.bpName = bpName;
		m.inputSchema = inputSchema;
		m.outputSchema = outputSchema;
		m.bpInputRoot = bpInputRoot;
		m.bpOutputRoot = bpOutputRoot;
		m.inputSchemaValidation = inputSchemaValidation;
		m.outputSchemaValidation = outputSchemaValidation;
		return m;
	}

	/**
	 * The mapping of the process of that name, null when it has none.
	 */
	public static IBPSchemaMapping lookup(Connection conn, String bpName) throws SQLException {
		// When no connection is passed, one is borrowed here and returned in the finally block; a
		// caller's connection is neither freed nor committed.
		boolean own = conn == null;
		try {
			if (own) {
				conn = JDBCService.getConnection();
			}
			try (PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "bp_schema_select"))) {
				ps.setString(1, bpName);
				try (ResultSet rs = ps.executeQuery()) {
					IBPSchemaMapping m = null;
					// Only the first row counts, even if the select yields more than one.
					if (rs.next()) {
						m = createInstance(rs.getString("BP_NAME"), rs.getString("INPUT_SCHEMA"), rs.getString("OUTPUT_SCHEMA"),
								rs.getString("INPUT_ROOT"), rs.getString("OUTPUT_ROOT"), rs.getString("INPUT_VALIDATION"),
								rs.getString("OUTPUT_VALIDATION"));
					}
					return m;
				}
			}
		} finally {
			if (own) {
				JDBCService.freeConnection(conn);
			}
		}
	}

	public static void add(Connection conn, IBPSchemaMapping mapping) throws SQLException {
		// The cast means mapping must be a BPSchemaMapping; any other IBPSchemaMapping fails with
		// a ClassCastException.
		write(conn, "bp_schema_insert", (BPSchemaMapping) mapping);
	}

	public static void update(Connection conn, IBPSchemaMapping mapping) throws SQLException {
		write(conn, "bp_schema_update", (BPSchemaMapping) mapping);
	}

	private static void write(Connection conn, String sqlName, BPSchemaMapping m) throws SQLException {
		// The connection is borrowed and freed only when none is passed, as in lookup.
		boolean own = conn == null;
		try {
			if (own) {
				conn = JDBCService.getConnection();
			}
			try (PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, sqlName))) {
				// Insert and update share these bindings, so both named statements must take the
				// six values in this order with the process name last, at 7.
				ps.setString(1, m.inputSchema);
				ps.setString(2, m.outputSchema);
				ps.setString(3, m.bpInputRoot);
				ps.setString(4, m.bpOutputRoot);
				ps.setString(5, m.inputSchemaValidation);
				ps.setString(6, m.outputSchemaValidation);
				ps.setString(7, m.bpName);
				// The update count is not checked, so an update for a process without a row raises
				// no error here.
				ps.executeUpdate();
			}
		} finally {
			if (own) {
				JDBCService.freeConnection(conn);
			}
		}
	}

	public String getInputSchema() { return inputSchema; }
	public void setInputSchema(String schema) { inputSchema = schema; }
	public String getOutputSchema() { return outputSchema; }
	public void setOutputSchema(String schema) { outputSchema = schema; }
	public String getBPInputRoot() { return bpInputRoot; }
	public void setBPInputRoot(String root) { bpInputRoot = root; }
	public String getBPOutputRoot() { return bpOutputRoot; }
	public void setBPOutputRoot(String root) { bpOutputRoot = root; }
	public String getInputSchemaValidation() { return inputSchemaValidation; }
	public void setInputSchemaValidation(String validation) { inputSchemaValidation = validation; }
	public String getOutputSchemaValidation() { return outputSchemaValidation; }
	public void setOutputSchemaValidation(String validation) { outputSchemaValidation = validation; }
}
