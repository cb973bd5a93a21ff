/*
 * Loads the stored rows of the three performance statistics tables for one STAT_ID, limited to the
 * given definition ids or statistic names, into maps keyed the way the caller merges them. Each
 * public getter passes an SQL prefix ending in "IN (" to select, which adds one placeholder per
 * key, binds STAT_ID first and the keys after it, and turns each row into a stats object through a
 * row reader. The column lists are shared with UIDatabaseHandler.
 */
package com.obbenor.woodstock.test.performance;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the stored statistics of one run (STAT_ID) that a new batch of statistics is merged
 * into, on the writer's connection.
 */
public class DatabaseHandler {

	/**
	 * The row readers read columns by position, so each list's order must match the constructor
	 * arguments in workflow, engine and service.
	 */
	static final String WF_COLUMNS = "WF_DEF_ID, STAT_NAME, MIN_STAT, MAX_STAT, TOTAL_STAT, NUM_INVOCS, START_TIME, END_TIME";
	static final String SVC_COLUMNS = "WF_DEF_ID, WF_STEP_ID, WF_ACTIVITYINFO_ID, STAT_NAME, MIN_STAT, MAX_STAT, TOTAL_STAT, NUM_INVOCS, PRE_AVG_STAT, POST_AVG_STAT";
	static final String ENG_COLUMNS = "STAT_NAME, MIN_STAT, MAX_STAT, TOTAL_STAT, NUM_INVOCS";

	/**
	 * The stored workflow statistics of the definitions, by definition id (Integer).
	 */
	public static Map getWorkflowStats(long statId, int[] wfDefIds, Connection conn) throws SQLException {
		Map map = new HashMap();
		for (Object o : select(conn, "SELECT " + WF_COLUMNS + " FROM PERF_WF_STATS WHERE STAT_ID = ? AND WF_DEF_ID IN (", statId, ints(wfDefIds), DatabaseHandler::workflow)) {
			WorkflowRunStats s = (WorkflowRunStats) o;
			map.put(Integer.valueOf(s.getWFDefId()), s);
		}
		return map;
	}

	/**
	 * The stored engine statistics of the sections, by section name.
	 */
	public static Map getEngineStats(long statId, String[] sections, Connection conn) throws SQLException {
		Map map = new HashMap();
		for (Object o : select(conn, "SELECT " + ENG_COLUMNS + " FROM PERF_ENG_STATS WHERE STAT_ID = ? AND STAT_NAME IN (", statId, sections, DatabaseHandler::engine)) {
			EngineRunStats s = (EngineRunStats) o;
			map.put(s.getName(), s);
		}
		return map;
	}

	/**
	 * The stored service statistics of the definitions and step keys ("stepId-activityInfoId"),
	 * by definition id (Integer) and then step key.
	 */
	public static Map getServiceStats(long statId, int[] wfDefIds, String[] stepKeys, Connection conn) throws SQLException {
		Map map = new HashMap();
		// The query limits rows only by definition id, so rows of steps not asked for are dropped
		// here by their "stepId-activityInfoId" key.
		Set keys = new HashSet(Arrays.asList(stepKeys));
		for (Object o : select(conn, "SELECT " + SVC_COLUMNS + " FROM PERF_SVC_STATS WHERE STAT_ID = ? AND WF_DEF_ID IN (", statId, ints(wfDefIds), DatabaseHandler::service)) {
			ServiceRunStats s = (ServiceRunStats) o;
			if (!keys.contains(s.getKey())) {
				continue;
			}
			Integer id = Integer.valueOf(s.getWFDefId());
			// The inner map of a definition is made on its first kept row; a later row with the
			// same step key replaces the earlier one.
			Map steps = (Map) map.get(id);
			if (steps == null) {
				steps = new HashMap();
				map.put(id, steps);
			}
			steps.put(s.getKey(), s);
		}
		return map;
	}

	/**
	 * The rows of a statistics table for one run and a list of keys, each read by the reader.
	 */
	private static List select(Connection conn, String sql, long statId, Object[] in, RowReader reader) throws SQLException {
		List rows = new ArrayList();
		// An empty key list returns no rows without a query, since "IN ()" is not valid SQL.
		if (in.length == 0) {
			return rows;
		}
		// With three keys the statement ends in "IN (?,?,?)"; parameter 1 is STAT_ID, so key i is
		// bound at i + 2.
		PreparedStatement ps = conn.prepareStatement(sql + marks(in.length) + ")");
		try {
			ps.setLong(1, statId);
			for (int i = 0; i < in.length; i++) {
				ps.setObject(i + 2, in[i]);
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				rows.add(reader.read(rs));
			}
			rs.close();
		} finally {
			ps.close();
		}
		return rows;
	}

	private interface RowReader {
		Object read(ResultSet rs) throws SQLException;
	}

	/**
	 * Boxes the ids so select can bind them through setObject like the String keys.
	 */
	private static Object[] ints(int[] ids) {
		Object[] o = new Object[ids.length];
		for (int i = 0; i < ids.length; i++) {
			o[i] = Integer.valueOf(ids[i]);
		}
		return o;
	}

	static WorkflowRunStats workflow(ResultSet rs) throws SQLException {
		return new WorkflowRunStats(rs.getInt(1), rs.getString(2), rs.getLong(3), rs.getLong(4), rs.getLong(5), rs.getInt(6),
				rs.getLong(7), rs.getLong(8));
	}

	static EngineRunStats engine(ResultSet rs) throws SQLException {
		return new EngineRunStats(rs.getString(1), rs.getLong(2), rs.getLong(3), rs.getLong(4), rs.getInt(5));
	}

	static ServiceRunStats service(ResultSet rs) throws SQLException {
		return new ServiceRunStats(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getString(4), rs.getLong(5), rs.getLong(6),
				rs.getLong(7), rs.getInt(8), rs.getDouble(9), rs.getDouble(10));
	}

	/**
	 * marks(3) gives "?,?,?": the comma comes before every mark but the first.
	 */
	private static String marks(int n) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}
}
