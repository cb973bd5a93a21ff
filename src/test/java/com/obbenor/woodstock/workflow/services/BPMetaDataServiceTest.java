/*
 * Stores small definitions whose second step calls BPMetaDataService, runs them as admin, and
 * reads the BPDATA they return through XPath over the context's DOM. Parent and child links are
 * written straight into WORKFLOW_LINKAGE so that one process can be described with a child, then
 * removed. One test calls getBPMetaDataInfo directly.
 */
package com.obbenor.woodstock.workflow.services;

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

import javax.xml.xpath.XPathFactory;

import org.junit.Test;

/**
 * BPMetaDataService, called by a process step, puts the metadata of a process (its own or
 * the one of WORKFLOW_ID, with its parent and children) under BPDATA in the process data.
 */
public class BPMetaDataServiceTest {

	/**
	 * assigns goes inside the step's output message and carries the service's parameters, such as
	 * WORKFLOW_ID, LINKAGE or DISPOSITION; an empty string passes none.
	 */
	private static WorkFlowContext run(String name, String assigns) throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML("<process name='" + name + "'><sequence><assign to='a'>1</assign><operation><participant name='BPMetaDataService'/>"
				+ "<output message='o'>" + assigns + "</output><input message='i'/></operation></sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName(name);
		iwfc.setUserToken("admin");
		iwfc.setDocumentBody("x".getBytes("UTF-8"));
		return iwfc.run();
	}

	/**
	 * Returns the string value of path; a missing node gives an empty string, which the PARENT
	 * check relies on.
	 */
	private static String at(WorkFlowContext wfc, String path) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(path, wfc.toDOM());
	}

	/**
	 * Both statements bind parent first and child second, so one pair of parameters serves the
	 * insert and the delete.
	 */
	private static void link(long parent, long child, boolean add) throws Exception {
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(add ? "INSERT INTO WORKFLOW_LINKAGE (P_WF_ID, C_WF_ID) VALUES (?, ?)"
					: "DELETE FROM WORKFLOW_LINKAGE WHERE P_WF_ID = ? AND C_WF_ID = ?");
			ps.setLong(1, parent);
			ps.setLong(2, child);
			ps.executeUpdate();
			ps.close();
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	@Test
	public void aStepDescribesItsOwnProcessAndAnotherWithItsChild() throws Exception {
		WorkFlowContext self = run("HMetaSelf", "");
		assertEquals(0, self.getBasicStatus());
		assertEquals("HMetaSelf", at(self, "//BPDATA/WFD_NAME"));
		// ACTIVE because the process describes itself while its own step is still running.
		assertEquals("ACTIVE", at(self, "//BPDATA/WFD_STATE"));
		assertEquals("admin", at(self, "//BPDATA/MESSAGE_FROM_SERVICE"));

		WorkFlowContext child = run("HMetaChild", "<assign to='LINKAGE'>false</assign>");
		link(self.getWorkFlowId(), child.getWorkFlowId(), true);
		try {
			WorkFlowContext other = run("HMetaOther", "<assign to='WORKFLOW_ID'>" + self.getWorkFlowId() + "</assign>");
			assertEquals(0, other.getBasicStatus());
			assertEquals("" + self.getWorkFlowId(), at(other, "//BPDATA/WORKFLOW_ID"));
			// self has ended by now, so the same process reads COMPLETE when another process asks
			// about it.
			assertEquals("COMPLETE", at(other, "//BPDATA/WFD_STATE"));
			assertEquals("HMetaChild", at(other, "//BPDATA/CHILD/WFD_NAME"));
			// No link names self as a child, so PARENT holds no text.
			assertEquals("", at(other, "//BPDATA/PARENT"));
		} finally {
			// The hand-made link is deleted even when an assertion fails.
			link(self.getWorkFlowId(), child.getWorkFlowId(), false);
		}
	}

	@Test
	public void badParametersFailTheStepAndAnUnknownProcessIsNotAvailable() throws Exception {
		assertEquals(1, run("HMetaBadFlag", "<assign to='DISPOSITION'>maybe</assign>").getBasicStatus());
		WorkFlowContext wfc = run("HMetaBadId", "<assign to='WORKFLOW_ID'>abc</assign>");
		assertEquals(1, wfc.getBasicStatus());
		assertTrue(String.valueOf(wfc.getWFStatusRpt("Status_Report")).contains("WORKFLOW_ID(abc)"));
		// An id with no stored process does not fail the step; BPDATA then starts with the
		// not-available text.
		wfc = run("HMetaGone", "<assign to='WORKFLOW_ID'>999999999</assign>");
		assertEquals(0, wfc.getBasicStatus());
		assertTrue(at(wfc, "//BPDATA").startsWith("Information not available"));
	}

	@Test
	public void aSecondCallReturnsOnlyItsOwnData() throws Exception {
		long id = run("HMetaTwice", "").getWorkFlowId();
		BPMetaDataService s = new BPMetaDataService();
		String first = s.getBPMetaDataInfo("BPDATA", id, true, false, false, false);
		assertTrue(first.contains("HMetaTwice"));
		// The same arguments on the same object give the same text, so the second call carries
		// nothing over from the first.
		assertEquals(first, s.getBPMetaDataInfo("BPDATA", id, true, false, false, false));
	}
}
