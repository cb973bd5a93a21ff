package com.obbenor.woodstock.test.performance;

import com.obbenor.woodstock.util.frame.jdbc.Conn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the statistics of one run (STAT_ID) for the performance report.
 */
public class UIDatabaseHandler {

	private static final String POOL = "dbNoTransPool";

	/** The title of the run, or null when it has none. */
	public static String getTitleForStatId(long statId) throws SQLException {
		Connection conn = Conn.getConnection(POOL);
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT TITLE FROM PERF_STAT_ID WHERE STAT_ID = ?");
			try {
				ps.setLong(1, statId);
				ResultSet rs = ps.executeQuery();
				return rs.next() ? rs.getString(1) : null;
			} finally {
				ps.close();
			}
		} finally {
			Conn.freeConnection(conn, POOL);
		}
	}

	/** The engine statistics (EngineRunStats) of the run, by name. */
	public static ArrayList getEngineStatsForStatId(long statId) throws SQLException {
		return list("SELECT " + DatabaseHandler.ENG_COLUMNS + " FROM PERF_ENG_STATS WHERE STAT_ID = ? ORDER BY STAT_NAME", statId, 2);
	}

	/** The workflow statistics (WorkflowRunStats) of the run, by name. */
	public static ArrayList getAllWorkflowStatsForStatId(long statId) throws SQLException {
		return list("SELECT " + DatabaseHandler.WF_COLUMNS + " FROM PERF_WF_STATS WHERE STAT_ID = ? ORDER BY STAT_NAME, WF_DEF_ID", statId, 3);
	}

	/**
	 * The service statistics of the run: for each definition id (Integer) the list of its
	 * ServiceRunStats in step order.
	 */
	public static Map getAllServiceStatsForStatId(long statId) throws SQLException {
		ArrayList all = list("SELECT " + DatabaseHandler.SVC_COLUMNS
				+ " FROM PERF_SVC_STATS WHERE STAT_ID = ? ORDER BY WF_DEF_ID, WF_STEP_ID, WF_ACTIVITYINFO_ID", statId, 1);
		Map map = new HashMap();
		for (int i = 0; i < all.size(); i++) {
			ServiceRunStats s = (ServiceRunStats) all.get(i);
			Integer id = Integer.valueOf(s.getWFDefId());
			ArrayList steps = (ArrayList) map.get(id);
			if (steps == null) {
				steps = new ArrayList();
				map.put(id, steps);
			}
			steps.add(s);
		}
		return map;
	}

	/** Rows of type 1 service, 2 engine, 3 workflow. */
	private static ArrayList list(String sql, long statId, int type) throws SQLException {
		ArrayList list = new ArrayList();
		Connection conn = Conn.getConnection(POOL);
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			try {
				ps.setLong(1, statId);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					list.add(type == 1 ? DatabaseHandler.service(rs) : type == 2 ? (Object) DatabaseHandler.engine(rs) : DatabaseHandler.workflow(rs));
				}
				rs.close();
			} finally {
				ps.close();
			}
		} finally {
			Conn.freeConnection(conn, POOL);
		}
		return list;
	}
}
