/*
 * Stores a process GMaxTime, runs it once as a parent, then starts it twice more as children of
 * that run, a little over a second apart. The test reads the children's earliest start, latest end
 * and count straight from WORKFLOW_CONTEXT joined to WORKFLOW_LINKAGE. It expects getMaxTime to
 * equal that count scaled to an hour over that span. A parent id with no children must give 0.
 */
package com.obbenor.woodstock.test.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowDef;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * WFMaxTime reports the child processes that a process started, per hour of their run.
 */
public class WFMaxTimeTest {

	/**
	 * Builds a new context for each run or start of GMaxTime, all with the same user and body.
	 */
	private static InitialWorkFlowContext iwfc() throws Exception {
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName("GMaxTime");
		iwfc.setUserToken("admin");
		iwfc.setDocumentBody("<g/>".getBytes("UTF-8"));
		return iwfc;
	}

	@Test
	public void reportsTheChildrenOfAProcess() throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML("<process name='GMaxTime'><sequence><assign to='a'>1</assign>"
				+ "<operation><participant name='ExecCtrlService'/><output message='o'><assign to='priority'>6</assign></output><input message='i'/></operation>"
				+ "</sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		WorkFlowContext parent = iwfc().run();
		// Starting with parent records the new run as a child of parent, which the linkage query
		// below finds.
		iwfc().start(parent);
		Thread.sleep(1100); // the stored times are whole seconds
		iwfc().start(parent);

		Connection conn = JDBCService.getConnection();
		long span;
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT MIN(C.START_TIME), MAX(C.END_TIME), COUNT(DISTINCT C.WORKFLOW_ID) "
					+ "FROM WORKFLOW_CONTEXT C JOIN WORKFLOW_LINKAGE L ON L.C_WF_ID = C.WORKFLOW_ID WHERE L.P_WF_ID = ?");
			ps.setLong(1, parent.getWorkFlowId());
			ResultSet rs = ps.executeQuery();
			rs.next();
			// The span is in milliseconds, from the earliest child start to the latest child end.
			span = rs.getTimestamp(2).getTime() - rs.getTimestamp(1).getTime();
			assertEquals(2, rs.getInt(3));
			ps.close();
		} finally {
			JDBCService.freeConnection(conn);
		}
		// A span of at least 1000 ms shows the two children really lie a second apart, and it
		// keeps the division below away from zero.
		assertTrue(span >= 1000);
		// For 2 children over 1200 ms, 2 / 1200 * 1000 * 3600 = 6000 per hour.
		double expected = 2.0 / span * 1000 * 3600;
		assertEquals(expected, new WFMaxTime().getMaxTime(parent.getWorkFlowId()), 0.001);
	}

	@Test
	public void aProcessThatStartedNoChildrenGivesZero() throws Exception {
		assertEquals(0.0, new WFMaxTime().getMaxTime(-1L), 0.0);
	}
}
