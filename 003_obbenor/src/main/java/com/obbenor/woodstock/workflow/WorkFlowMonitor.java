package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The state of a process, from its last stored step.
 */
public class WorkFlowMonitor {

	/** States of a process. */
	public static final int STATE_UNKNOWN = -1;
	public static final int STATE_ACTIVE = 0;
	public static final int STATE_COMPLETE = 1;
	public static final int STATE_HALTED = 2;
	public static final int STATE_WAITING = 8;

	/**
	 * The state of the process: unknown when it has no stored step; else active while its last
	 * step has a next step, waiting when that step waits, complete when it ended well, halted
	 * when it ended on a failure. A null connection takes one of the pool.
	 */
	public int getState(String workflowId, Connection conn) {
		Connection c = conn;
		try {
			if (c == null) {
				c = JDBCService.getConnection();
			}
			PreparedStatement ps = c.prepareStatement(JDBCService.getNamedSQL(c, "wf_last_step"));
			ps.setLong(1, Long.parseLong(workflowId));
			ResultSet rs = ps.executeQuery();
			int state = STATE_UNKNOWN;
			if (rs.next()) {
				int next = rs.getInt(1);
				int status = rs.getInt(2);
				if (status == BaseWFCConstants.BASIC_STATUS_WAITING) {
					state = STATE_WAITING;
				} else if (next != -1) {
					state = STATE_ACTIVE;
				} else if (status == BaseWFCConstants.BASIC_STATUS_SUCCESS || status == BaseWFCConstants.BASIC_STATUS_WARNING) {
					state = STATE_COMPLETE;
				} else {
					state = STATE_HALTED;
				}
			}
			rs.close();
			ps.close();
			return state;
		} catch (SQLException e) {
			WFGlobals.out.logException("[WorkFlowMonitor] state of " + workflowId, e);
			return STATE_UNKNOWN;
		} finally {
			if (conn == null) {
				JDBCService.freeConnection(c);
			}
		}
	}

	/**
	 * The status of the step stored after the step wfcId of the same process ("BASIC_STATUS",
	 * "ADV_STATUS", as text), or null when wfcId is the last step. A null connection takes one
	 * of the pool.
	 */
	public java.util.HashMap getNextContextStatus(String wfcId, Connection conn) throws SQLException {
		Connection c = conn == null ? JDBCService.getConnection() : conn;
		try {
			PreparedStatement ps = c.prepareStatement(JDBCService.getNamedSQL(c, "wfc_next_status"));
			try {
				ps.setString(1, wfcId);
				ResultSet rs = ps.executeQuery();
				java.util.HashMap m = null;
				if (rs.next()) {
					m = new java.util.HashMap();
					m.put("BASIC_STATUS", String.valueOf(rs.getInt(1)));
					m.put("ADV_STATUS", rs.getString(2));
				}
				rs.close();
				return m;
			} finally {
				ps.close();
			}
		} finally {
			if (conn == null) {
				JDBCService.freeConnection(c);
			}
		}
	}
}
