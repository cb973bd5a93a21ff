/*
 * Runs stored BPML processes in the embedded engine and checks the step rows they leave in
 * WORKFLOW_CONTEXT. Each row is read as service, status and next step, in step order. The tests
 * cover a plain sequence, a choice with an onFault branch, a failing service with no fault
 * handler, and DocToDOM reading the primary document. The primary document's body and its link to
 * the process are also checked.
 */
package com.obbenor.woodstock.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.PrintStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * A stored BPML process runs its service steps in the embedded engine; its steps and
 * documents land in the database.
 */
public class ProcessRunTest {

	/**
	 * An assign followed by two ExecCtrlService steps; PRIO is a placeholder for the priority
	 * value so one template gives both a passing and a failing process.
	 */
	private static final String STEPS = "<sequence><assign to='greeting'>hello</assign>"
			+ "<operation><participant name='ExecCtrlService'/><output message='o'><assign to='priority'>PRIO</assign></output><input message='i'/></operation>"
			+ "<operation><participant name='ExecCtrlService'/><output message='o'><assign to='queueName'>5</assign></output><input message='i'/></operation>"
			+ "</sequence>";

	private static void store(String name, String priority) throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		// A priority that is not a number, such as not-a-number, makes the first ExecCtrlService
		// step fail.
		wfd.setXML("<process name='" + name + "'>" + STEPS.replace("PRIO", priority) + "</process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
	}

	private static WorkFlowContext run(String name, String body) throws Exception {
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName(name);
		iwfc.setUserToken("admin");
		iwfc.setDocumentBody(body.getBytes("UTF-8"));
		return iwfc.run();
	}

	/** "service:status:next" of each stored step of the process, in step order. */
	private static String steps(long workflowId) throws Exception {
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(
					"SELECT SERVICE_NAME, BASIC_STATUS, NEXT_AI_ID FROM WORKFLOW_CONTEXT WHERE WORKFLOW_ID = ? ORDER BY STEP_ID");
			ps.setLong(1, workflowId);
			ResultSet rs = ps.executeQuery();
			StringBuffer sb = new StringBuffer();
			// Rows become space-separated triples such as AssignService:0:2, with the trailing
			// space trimmed off at the end.
			while (rs.next()) {
				sb.append(rs.getString(1)).append(':').append(rs.getInt(2)).append(':').append(rs.getInt(3)).append(' ');
			}
			ps.close();
			return sb.toString().trim();
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	@Test
	public void runsTheStepsInOrderAndStoresThePrimaryDocument() throws Exception {
		store("CRunOk", "6");
		WorkFlowContext wfc = run("CRunOk", "<order id='7'/>");
		assertEquals(0, wfc.getBasicStatus());
		// The first row is the process start with no service, status -1 and next step 1; each
		// later row points to the following step, and the last has next -1.
		assertEquals("null:-1:1 AssignService:0:2 ExecCtrlService:0:3 ExecCtrlService:0:-1", steps(wfc.getWorkFlowId()));
		Document back = new Document(wfc.getPrimaryDocument().getDocumentId());
		assertEquals("<order id='7'/>", new String(back.getBody(), "UTF-8"));
		assertEquals(wfc.getWorkFlowId(), back.getWorkflowId());
	}

	@Test
	public void aFailingServiceGoesToOnFaultAndAChoiceTakesItsCase() throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML("<process name='CRunBranch'><rule name='r'><condition>greeting = 'hello'</condition></rule><sequence>"
				+ "<assign to='greeting'>hello</assign>"
				+ "<choice><select><case ref='r' activity='y'/><case ref='r' activity='n' negative='true'/></select>"
				+ "<assign name='y' to='b'>yes</assign><assign name='n' to='b'>no</assign></choice>"
				+ "<operation><participant name='ExecCtrlService'/><output message='o'><assign to='priority'>x</assign></output><input message='i'/></operation>"
				+ "<onFault><assign to='f'>1</assign></onFault></sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		WorkFlowContext wfc = run("CRunBranch", "x");
		String s = steps(wfc.getWorkFlowId());
		// A regex is used because the service name of the choice step is not fixed. The chosen
		// branch y (step 3) goes on to step 5, skipping the n branch at 4. The priority x makes
		// ExecCtrlService fail with status 1, and the failure leads to the onFault assign at step
		// 6.
		assertTrue(s, s.matches("null:-1:1 AssignService:0:2 \\S+:0:3 AssignService:0:5 ExecCtrlService:1:6 AssignService:0:-1"));
		assertEquals("yes", wfc.getWFContent("b"));
	}

	@Test
	public void aFailingServiceEndsTheProcessWithItsStatus() throws Exception {
		store("CRunFail", "not-a-number");
		WorkFlowContext wfc = run("CRunFail", "x");
		assertEquals(1, wfc.getBasicStatus());
		// With no onFault, a status of 1 at the first service step ends the process there (next
		// -1), and the process takes that status as its basic status.
		assertEquals("null:-1:1 AssignService:0:2 ExecCtrlService:1:-1", steps(wfc.getWorkFlowId()));
	}

	@Test
	public void docToDOMReadsThePrimaryDocumentInAnAssignAndARule() throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		// DocToDOM parses the primary document so that its qty attribute can be used both in an
		// assign and in a rule; the greater-than sign is escaped as XML requires.
		wfd.setXML("<process name='CRunDocToDOM'><rule name='big'><condition>DocToDOM(PrimaryDocument)/@qty &gt; 10</condition></rule>"
				+ "<sequence><assign to='qty' from='DocToDOM(PrimaryDocument)/@qty'/>"
				+ "<choice><select><case ref='big' activity='y'/><case ref='big' activity='n' negative='true'/></select>"
				+ "<assign name='y' to='b'>big</assign><assign name='n' to='b'>small</assign></choice></sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		WorkFlowContext wfc = run("CRunDocToDOM", "<order qty='12'/>");
		assertEquals("12", wfc.getWFContent("qty"));
		assertEquals("big", wfc.getWFContent("b"));
		// A quantity of 3 fails the qty > 10 rule, so the negative case selects small.
		assertEquals("small", run("CRunDocToDOM", "<order qty='3'/>").getWFContent("b"));
	}
}
