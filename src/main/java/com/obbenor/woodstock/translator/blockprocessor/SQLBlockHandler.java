package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.SQLBlockSignature;
import com.obbenor.woodstock.translator.translationobject.SQLFileFormat;
import com.obbenor.woodstock.translator.util.SQLInputStatus;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a translation's input from the database: a block of a query (type 1) matches each row of
 * its query in turn (the query runs when its block is first met in a parent occurrence); a block of
 * a statement (type 2) matches once in each parent occurrence, and its fields are written by the
 * field handler. The connections come from the jdbcService pools: the input's pool, or the block's
 * data source.
 */
public class SQLBlockHandler extends BlockHandler {

	private final Map<Short, ResultSet> resultSets = new HashMap<Short, ResultSet>();
	private final Map<Short, PreparedStatement> statements = new HashMap<Short, PreparedStatement>();
	private final Map<Short, Index> statementMatches = new HashMap<Short, Index>();
	/** queries whose current row was read but not matched, so it is offered again */
	private final java.util.Set<Short> pendingRows = new java.util.HashSet<Short>();
	private final Map<String, Connection> connections = new HashMap<String, Connection>();
	private SQLInputStatus status;
	private SQLFileFormat fileFormat;
	private boolean end;
	private boolean anyRow;

	@Override
	public boolean initialize(int iteration) {
		fieldProcessor = translationEngine.getInputFieldProcessor();
		if (!(translationEngine.getInput() instanceof SQLInputStatus)
				|| !(translationEngine.getTranslationObject().getDataModel().getInputFileFormat() instanceof SQLFileFormat)) {
			return false;
		}
		status = (SQLInputStatus) translationEngine.getInput();
		fileFormat = (SQLFileFormat) translationEngine.getTranslationObject().getDataModel().getInputFileFormat();
		end = false;
		anyRow = false;
		return true;
	}

	@Override
	public boolean isEnd() {
		return end;
	}

	/**
	 * The result set of a query, positioned on its current row (null before it ran).
	 */
	public ResultSet getResultSet(short queryId) {
		return resultSets.get(Short.valueOf(queryId));
	}

	Connection getConnection(String dataSourceId) throws SQLException {
		String pool = status.getPool() != null ? status.getPool() : dataSourceId;
		Connection c = connections.get(pool);
		if (c == null) {
			try {
				c = pool == null || pool.length() == 0 ? JDBCService.getConnection() : JDBCService.getConnection(pool);
			} catch (Exception e) {
				throw new SQLException("no connection from pool " + pool + ": " + e.getMessage(), e);
			}
			connections.put(pool, c);
		}
		return c;
	}

	@Override
	protected Object handleBlock(BlockDataObject blockDataObject, Object dataBlock) {
		SQLBlockSignature sig = (SQLBlockSignature) blockDataObject.getBlockSignature();
		Short id = Short.valueOf(sig.getQueryId());
		Index at = translationEngine.getInputBlockSequencer().getCurrentLocationIndices().clone();
		try {
			if (sig.getBlockType() == 2) {
				Index last = statementMatches.get(id);
				Index parent = at.clone();
				parent.setDepth(Math.max(at.getDepth() - 1, 0));
				if (parent.equals(last)) return null;
				statementMatches.put(id, parent);
				return super.handleBlock(blockDataObject, this);
			}
			ResultSet rs = resultSets.get(id);
			if (rs == null) {
				PreparedStatement ps = getConnection(sig.getDataSourceId())
						.prepareStatement(fileFormat.getSQLStatementDef(sig.getQueryId()).getSQL());
				try {
					rs = ps.executeQuery();
				} catch (SQLException e) {
					ps.close();
					throw e;
				}
				statements.put(id, ps);
				resultSets.put(id, rs);
			}
			if (pendingRows.remove(id) || rs.next()) {
				anyRow = true;
				Object matched = super.handleBlock(blockDataObject, this);
				if (matched == null) pendingRows.add(id);
				return matched;
			}
			closeQuery(id);
			if (resultSets.isEmpty()) {
				end = true;
			}
			return null;
		} catch (SQLException e) {
			throw new TranslationException(e);
		}
	}

	private void closeQuery(Short id) throws SQLException {
		pendingRows.remove(id);
		ResultSet rs = resultSets.remove(id);
		if (rs != null) rs.close();
		PreparedStatement ps = statements.remove(id);
		if (ps != null) ps.close();
	}

	@Override
	public void finishTranslation() {
		super.finishTranslation();
		try {
			for (Short id : resultSets.keySet().toArray(new Short[0])) {
				closeQuery(id);
			}
		} catch (SQLException e) {
			throw new TranslationException(e);
		} finally {
			for (Map.Entry<String, Connection> c : connections.entrySet()) {
				if (c.getKey() == null || c.getKey().length() == 0) JDBCService.freeConnection(c.getValue());
				else JDBCService.freeConnection(c.getKey(), c.getValue());
			}
			connections.clear();
			statementMatches.clear();
			if (status != null) status.setHasData(false);
		}
	}

	/**
	 * True when a query returned a row in this translation.
	 */
	public boolean hadRows() {
		return anyRow;
	}
}
