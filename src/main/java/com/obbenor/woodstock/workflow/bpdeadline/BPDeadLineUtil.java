package com.obbenor.woodstock.workflow.bpdeadline;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.WorkFlowContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The deadlines of running processes (table BP_DEADLINE, one row a process).
 */
public class BPDeadLineUtil {

	private BPDeadLineUtil() {
	}

	/**
	 * Records the deadline of the context's process (a deadline of 0 or less removes it).
	 */
	public static void updateDeadLineTimestamp(WorkFlowContext wfc) throws SQLException {
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps;
			if (wfc.getDeadline() > 0) {
				ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "bp_deadline_set"));
				ps.setLong(1, wfc.getWorkFlowId());
				ps.setTimestamp(2, new Timestamp(wfc.getDeadline()));
			} else {
				ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "bp_deadline_delete"));
				ps.setLong(1, wfc.getWorkFlowId());
			}
			try {
				ps.executeUpdate();
			} finally {
				ps.close();
			}
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
	}
}
