package com.obbenor.woodstock.workflow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.queue.BPExecuteStatus;

/**
 * The processes that wait in an adapter's client session, as the database keeps them
 * (table WF_ADAPTER_SESSION, runtime/sql/10_adapter_session.sql).
 */
public class WorkFlowAdapterSession {

	private static final String SELECT_SQL =
		"SELECT WFD_NAME, WORKFLOW_ID FROM WF_ADAPTER_SESSION WHERE ADAPTER_NODE = ? ORDER BY WORKFLOW_ID";

	/**
	 * The processes in a client session of the adapter node, from the database.
	 */
	public static ArrayList<BPExecuteStatus> getInClientSessionBPsInDatabase(String adapterNodeName) throws Exception {
		ArrayList<BPExecuteStatus> list = new ArrayList<BPExecuteStatus>();
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(SELECT_SQL);
			try {
				ps.setString(1, adapterNodeName);
				ResultSet rs = ps.executeQuery();
				while (rs.next())
					list.add(new BPExecuteStatus(rs.getString(1), rs.getString(2)));
				rs.close();
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
		return list;
	}

	/**
	 * Adds to the live list each process of the database list that it does not hold yet (by workflow id).
	 */
	public static void mergeTwoWFLists(List<BPExecuteStatus> live, List<BPExecuteStatus> inDatabase) {
		if (live == null || inDatabase == null)
			return;
		HashSet<String> ids = new HashSet<String>();
		for (BPExecuteStatus s : live)
			ids.add(s.getWorkflowId());
		for (BPExecuteStatus s : inDatabase) {
			if (ids.add(s.getWorkflowId()))
				live.add(s);
		}
	}
}
