package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A stored process, by its workflow id: its steps are the rows of WORKFLOW_CONTEXT.
 */
public class WorkFlow {
	private long workflowId = -1;
	private String lastWFCId;

	public WorkFlow() {
	}

	/**
	 * @throws WorkFlowNotFoundException when no step of the process is stored
	 */
	public WorkFlow(long workflowId) throws WorkFlowNotFoundException, SQLException {
		this.workflowId = workflowId;
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wf_last_wfc"));
			try {
				ps.setLong(1, workflowId);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					lastWFCId = rs.getString(1);
				}
				rs.close();
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
		if (lastWFCId == null) {
			throw new WorkFlowNotFoundException("No process " + workflowId);
		}
	}

	public long getWorkFlowId() {
		return workflowId;
	}

	/** The id of the context of the process's last step. */
	public String getLastWFCId() {
		return lastWFCId;
	}

	/**
	 * Records when the process may be archived: now plus the life span of its definition
	 * (ARCHIVE_INFO, group 1). Failures are logged.
	 */
	public static void setLifeSpan(long workflowId, Connection conn) {
		update("wf_archive_process", String.valueOf(workflowId), workflowId, conn);
	}

	/**
	 * As setLifeSpan for the process, for a document of it (group 2).
	 */
	public static void setLifeSpan(String documentId, Connection conn) {
		update("wf_archive_document", documentId, 0, conn);
	}

	private static void update(String sqlName, String id, long workflowId, Connection conn) {
		try {
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, sqlName));
			try {
				ps.setString(1, id);
				if (workflowId != 0) {
					ps.setLong(2, workflowId);
				} else {
					ps.setString(2, id);
				}
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			WFGlobals.out.logException("[WorkFlow] life span of " + id, e);
		}
	}

	/**
	 * When the last stored step of the process ended (ms since 1970); -1 when none is stored.
	 */
	public long getMaxEndTime(long workflowId) throws SQLException {
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wf_max_end_time"));
			try {
				ps.setLong(1, workflowId);
				ResultSet rs = ps.executeQuery();
				java.sql.Timestamp t = rs.next() ? rs.getTimestamp(1) : null;
				rs.close();
				return t == null ? -1 : t.getTime();
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/**
	 * Records the process childId as a child of parentId (WORKFLOW_LINKAGE).
	 */
	public static void addChild(long parentId, long childId) throws SQLException {
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wf_linkage_insert"));
			try {
				ps.setLong(1, parentId);
				ps.setLong(2, childId);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
	}
}
