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
	 * Whether getAllIdsWithStateNew (one query over the last steps) is used in place of
	 * getAllIdsWithStateOriginal (the state of each process in turn): property set workflows,
	 * newStateAndStatus, true unless "false".
	 */
	public static boolean newStateAndStatus = !"false".equalsIgnoreCase(
			com.obbenor.woodstock.util.frame.Manager.getProperty("workflows", "newStateAndStatus"));

	/**
	 * The state of a process from its last step: its next step, basic status and advanced status.
	 */
	private static int stateOf(int next, int status, String mark) {
		if (TERMINATED_MARK.equals(mark)) {
			return STATE_TERMINATED;
		} else if (INTERRUPTED_MAN_MARK.equals(mark)) {
			return STATE_INTERRUPTED_MAN;
		} else if (INTERRUPTED_AUTO_MARK.equals(mark)) {
			return STATE_INTERRUPTED_AUTO;
		} else if (status == BaseWFCConstants.BASIC_STATUS_WAITING) {
			return STATE_WAITING;
		} else if (next != -1) {
			return STATE_ACTIVE;
		} else if (status == BaseWFCConstants.BASIC_STATUS_SUCCESS || status == BaseWFCConstants.BASIC_STATUS_WARNING) {
			return STATE_COMPLETE;
		}
		return STATE_HALTED;
	}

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
			try {
				ps.setLong(1, Long.parseLong(workflowId));
				ResultSet rs = ps.executeQuery();
				int state = STATE_UNKNOWN;
				if (rs.next()) {
					state = stateOf(rs.getInt(1), rs.getInt(2), rs.getString(3));
				}
				rs.close();
				return state;
			} finally {
				ps.close();
			}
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
	 * The mark (terminated, or interrupted by hand) of the latest marked step of the process from
	 * step stepId on; null when there is none.
	 */
	public String getMarkSince(String workflowId, int stepId) throws SQLException {
		Connection c = JDBCService.getConnection();
		try {
			PreparedStatement ps = c.prepareStatement(JDBCService.getNamedSQL(c, "wf_mark_since"));
			try {
				ps.setLong(1, Long.parseLong(workflowId));
				ps.setInt(2, stepId);
				ps.setString(3, TERMINATED_MARK);
				ps.setString(4, INTERRUPTED_MAN_MARK);
				ResultSet rs = ps.executeQuery();
				return rs.next() ? rs.getString(1) : null;
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(c);
		}
	}

	/**
	 * The ids (text) of the processes whose last step was interrupted by a shutdown of the
	 * system (state INTERRUPTED_AUTO), in id order; null when they cannot be read (logged).
	 */
	public java.util.ArrayList getSystemShutdownList() {
		Connection c = null;
		try {
			c = JDBCService.getConnection();
			PreparedStatement ps = c.prepareStatement(JDBCService.getNamedSQL(c, "wf_ids_with_mark"));
			try {
				ps.setString(1, INTERRUPTED_AUTO_MARK);
				ResultSet rs = ps.executeQuery();
				java.util.ArrayList ids = new java.util.ArrayList();
				while (rs.next()) {
					ids.add(String.valueOf(rs.getLong(1)));
				}
				rs.close();
				return ids;
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			WFGlobals.out.logException("[WorkFlowMonitor] processes stopped by a shutdown", e);
			return null;
		} finally {
			if (c != null) {
				JDBCService.freeConnection(c);
			}
		}
	}

	/**
	 * The stored processes grouped by state, in one query over their last steps: one Hashtable
	 * per state found, with STATE (Integer) and IDS (ArrayList of the ids as text, in id order).
	 * At most maxIds processes are looked at (-1: all). A null connection takes one of the pool.
	 * Null when they cannot be read (logged).
	 */
	public java.util.ArrayList getAllIdsWithStateNew(Connection conn, int maxIds) {
		Connection c = conn;
		try {
			if (c == null) {
				c = JDBCService.getConnection();
			}
			PreparedStatement ps = c.prepareStatement(JDBCService.getNamedSQL(c, "wf_last_steps_all"));
			java.util.LinkedHashMap byState = new java.util.LinkedHashMap();
			try {
				ps.setLong(1, maxIds < 0 ? Long.MAX_VALUE : maxIds);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					addId(byState, stateOf(rs.getInt(2), rs.getInt(3), rs.getString(4)), String.valueOf(rs.getLong(1)));
				}
				rs.close();
			} finally {
				ps.close();
			}
			return new java.util.ArrayList(byState.values());
		} catch (SQLException e) {
			WFGlobals.out.logException("[WorkFlowMonitor] processes by state", e);
			return null;
		} finally {
			if (conn == null && c != null) {
				JDBCService.freeConnection(c);
			}
		}
	}

	/**
	 * As getAllIdsWithStateNew, the state of each stored process read in turn (getState). A
	 * null connection takes one of the pool. Null when they cannot be read (logged).
	 */
	public java.util.ArrayList getAllIdsWithStateOriginal(Connection conn) {
		Connection c = conn;
		try {
			if (c == null) {
				c = JDBCService.getConnection();
			}
			java.util.ArrayList ids = new java.util.ArrayList();
			PreparedStatement ps = c.prepareStatement(JDBCService.getNamedSQL(c, "wf_ids_all"));
			try {
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					ids.add(String.valueOf(rs.getLong(1)));
				}
				rs.close();
			} finally {
				ps.close();
			}
			java.util.LinkedHashMap byState = new java.util.LinkedHashMap();
			for (int i = 0; i < ids.size(); i++) {
				addId(byState, getState((String) ids.get(i), c), (String) ids.get(i));
			}
			return new java.util.ArrayList(byState.values());
		} catch (SQLException e) {
			WFGlobals.out.logException("[WorkFlowMonitor] processes by state", e);
			return null;
		} finally {
			if (conn == null && c != null) {
				JDBCService.freeConnection(c);
			}
		}
	}

	private static void addId(java.util.Map byState, int state, String id) {
		Integer key = Integer.valueOf(state);
		java.util.Hashtable t = (java.util.Hashtable) byState.get(key);
		if (t == null) {
			t = new java.util.Hashtable();
			t.put("STATE", key);
			t.put("IDS", new java.util.ArrayList());
			byState.put(key, t);
		}
		((java.util.ArrayList) t.get("IDS")).add(id);
	}

	/**
	 * The number of processes that have ended but are not yet indexed for archiving (no
	 * ARCHIVE_INFO row for the process).
	 */
	public static int numNonIndexedBPs() throws SQLException {
		Connection c = JDBCService.getConnection();
		try {
			PreparedStatement ps = c.prepareStatement(JDBCService.getNamedSQL(c, "wf_count_not_indexed"));
			try {
				ResultSet rs = ps.executeQuery();
				int n = rs.next() ? rs.getInt(1) : 0;
				rs.close();
				return n;
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(c);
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
		case ControllerWorkFlow.WAITING:
			return "WAITING";
		case STATE_HALTED:
			return "HALTED";
		case ControllerWorkFlow.HALTING:
			return "HALTING";
		case STATE_INTERRUPTED_AUTO:
			return "INTERRUPTED_AUTO";
		case STATE_INTERRUPTED_MAN:
			return "INTERRUPTED_MAN";
		case STATE_WAITING:
			return "ACTIVE_WAITING";
		case ControllerWorkFlow.INTERRUPTED:
			return "INTERRUPTED";
		case ControllerWorkFlow.SYSTEM_SHUTDOWN:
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
		int isolation = c.getTransactionIsolation();
		try {
			// without gap locks, so that an engine storing the process's next step meanwhile does not deadlock with it
			c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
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
			c.setTransactionIsolation(isolation);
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
		int isolation = c.getTransactionIsolation();
		try {
			c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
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
			c.setTransactionIsolation(isolation);
			JDBCService.freeConnection(c);
		}
	}
}
