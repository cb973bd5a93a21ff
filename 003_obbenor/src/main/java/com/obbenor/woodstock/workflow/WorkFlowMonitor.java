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
	public static final int STATE_TERMINATED = 2;
	public static final int STATE_HALTED = 4;
	public static final int STATE_INTERRUPTED_AUTO = 6;
	public static final int STATE_INTERRUPTED_MAN = 7;
	public static final int STATE_WAITING = 8;

	/** Advanced status that marks the last step of a process stopped by hand. */
	public static final String INTERRUPTED_MAN_MARK = "INTERRUPTED_MAN";
	/** Advanced status that marks the last step of a process interrupted by a shutdown. */
	public static final String INTERRUPTED_AUTO_MARK = "INTERRUPTED_AUTO";
	/** Advanced status that marks the last step of a terminated process. */
	public static final String TERMINATED_MARK = "TERMINATED";

	/**
	 * The state of the process: unknown when it has no stored step; terminated or interrupted
	 * when its last step carries that mark; else active while its last step has a next step,
	 * waiting when that step waits, complete when it ended well, halted when it ended on a
	 * failure. A null connection takes one of the pool.
	 */
	public int getState(String workflowId, Connection conn) {
		Connection c = conn;
		try {
			if (c == null) {
				c = JDBCService.getConnection();
			}
			PreparedStatement ps = c.prepareStatement(JDBCService.getNamedSQL(c, "wf_last_step_mark"));
			ps.setLong(1, Long.parseLong(workflowId));
			ResultSet rs = ps.executeQuery();
			int state = STATE_UNKNOWN;
			if (rs.next()) {
				int next = rs.getInt(1);
				int status = rs.getInt(2);
				String mark = rs.getString(3);
				if (TERMINATED_MARK.equals(mark)) {
					state = STATE_TERMINATED;
				} else if (INTERRUPTED_MAN_MARK.equals(mark)) {
					state = STATE_INTERRUPTED_MAN;
				} else if (INTERRUPTED_AUTO_MARK.equals(mark)) {
					state = STATE_INTERRUPTED_AUTO;
				} else if (status == BaseWFCConstants.BASIC_STATUS_WAITING) {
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

	/**
	 * The state of the process (as getState) and the basic status of its last stored step (-1
	 * when it has none). A null connection takes one of the pool.
	 */
	public int[] getStateAndStatus(String workflowId, Connection conn) {
		int[] ret = { getState(workflowId, conn), -1 };
		Connection c = conn;
		try {
			if (c == null) {
				c = JDBCService.getConnection();
			}
			PreparedStatement ps = c.prepareStatement(JDBCService.getNamedSQL(c, "wf_last_step_mark"));
			try {
				ps.setLong(1, Long.parseLong(workflowId));
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					ret[1] = rs.getInt(2);
				}
				rs.close();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			WFGlobals.out.logException("[WorkFlowMonitor] status of " + workflowId, e);
		} finally {
			if (conn == null && c != null) {
				JDBCService.freeConnection(c);
			}
		}
		return ret;
	}

	/**
	 * The name of a process state (the states of ControllerWorkFlow).
	 */
	public static String State2Label(int state) {
		switch (state) {
		case STATE_ACTIVE:
			return "ACTIVE";
		case STATE_COMPLETE:
			return "COMPLETE";
		case STATE_TERMINATED:
			return "TERMINATED";
		case 3:
			return "WAITING";
		case STATE_HALTED:
			return "HALTED";
		case 5:
			return "HALTING";
		case STATE_INTERRUPTED_AUTO:
			return "INTERRUPTED_AUTO";
		case STATE_INTERRUPTED_MAN:
			return "INTERRUPTED_MAN";
		case STATE_WAITING:
			return "ACTIVE_WAITING";
		case 9:
			return "INTERRUPTED";
		case 100:
			return "SYSTEM_SHUTDOWN";
		default:
			return "UNKNOWN";
		}
	}

	/**
	 * Terminates the process: its last step gets no next step and the terminated mark, the
	 * process may then be archived and purged (ARCHIVE_INFO). A process
	 * that is unknown, complete or already terminated is left as it is. Unless force is set, an
	 * active process (not stopped first) is left as well.
	 *
	 * @return whether the process was terminated
	 */
	public boolean terminateWF(String workflowId, boolean force) throws SQLException {
		Connection c = JDBCService.getConnection();
		try {
			int state = getState(workflowId, c);
			if (state == STATE_UNKNOWN || state == STATE_COMPLETE || state == STATE_TERMINATED
					|| (!force && state == STATE_ACTIVE)) {
				return false;
			}
			c.setAutoCommit(false);
			PreparedStatement ps = c.prepareStatement(JDBCService.getNamedSQL(c, "wf_mark_terminated"));
			int n;
			try {
				ps.setString(1, TERMINATED_MARK);
				ps.setLong(2, Long.parseLong(workflowId));
				ps.setLong(3, Long.parseLong(workflowId));
				n = ps.executeUpdate();
			} finally {
				ps.close();
			}
			WorkFlow.setLifeSpan(Long.parseLong(workflowId), c);
			c.commit();
			return n == 1;
		} catch (SQLException e) {
			c.rollback();
			throw e;
		} finally {
			c.setAutoCommit(true);
			JDBCService.freeConnection(c);
		}
	}

	/**
	 * Stops an active process: its last step gets the mark of a process interrupted by hand, so
	 * that it can be resumed or restarted. Only when the last step is the one that ended at
	 * endTime (ms, as WorkFlow.getMaxEndTime gives it; -1 for whatever step is last) and still
	 * has a next step.
	 *
	 * @return whether the process was stopped
	 */
	public boolean stopWF(String workflowId, long endTime) throws SQLException {
		Connection c = JDBCService.getConnection();
		try {
			PreparedStatement ps = c.prepareStatement(JDBCService.getNamedSQL(c, "wf_mark_interrupted"));
			try {
				ps.setString(1, INTERRUPTED_MAN_MARK);
				ps.setLong(2, Long.parseLong(workflowId));
				ps.setLong(3, Long.parseLong(workflowId));
				ps.setLong(4, endTime);
				ps.setTimestamp(5, new java.sql.Timestamp(endTime));
				return ps.executeUpdate() == 1;
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(c);
		}
	}
}
