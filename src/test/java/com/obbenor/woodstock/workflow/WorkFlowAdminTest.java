/*
 * Tests the engine calls that the admin pages and report services make. Definition versions are
 * saved, made default and deleted, and processes are sorted into state groups by WorkFlowMonitor.
 * Objects of several types are set as process data before a run, and the test checks which of them
 * survive into the stored step and which the process's own assign overwrites.
 */
package com.obbenor.woodstock.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.engine.WEHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.junit.Test;

/**
 * What the admin pages and the report services ask of the engine: definition versions saved,
 * made default and deleted; processes listed by state; objects kept as process data.
 */
public class WorkFlowAdminTest {

	/**
	 * The input assign of '.' from '*' copies the service's message back into process data; NAME
	 * is replaced with each test's process name.
	 */
	private static final String BPML = "<process name='NAME'><sequence><assign to='greeting'>hello</assign>"
			+ "<operation><participant name='ExecCtrlService'/><output message='o'><assign to='priority'>6</assign></output><input message='i'><assign to='.' from='*'/></input></operation>"
			+ "</sequence></process>";

	private static WorkFlowDef save(String name) throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML(BPML.replace("NAME", name));
		// save stores a new version of the definition; unlike the other tests, storeWFD is not
		// called here.
		wfd.save();
		return wfd;
	}

	@Test
	public void versionsAreSavedMadeDefaultAndDeleted() throws Exception {
		// The nanosecond suffix keeps each run's versions apart from those of earlier runs.
		String name = "AdminTestBP" + System.nanoTime();
		WorkFlowDef v1 = save(name);
		WorkFlowDef v2 = save(name);
		// Both saves share one definition id, and the later version becomes the default until
		// another is chosen.
		assertEquals(v1.getWorkFlowDefinitionID(), v2.getWorkFlowDefinitionID());
		assertEquals(v2.getVersion(), v2.getDefaultVersion());
		v1.setAsDefaultVersion();
		assertEquals(v1.getVersion(), v2.getDefaultVersion());
		// v1 is the default when it is deleted, and the default falls back to v2.
		v2.deleteVersions(new int[] { v1.getVersion() }, "admin");
		assertEquals(v2.getVersion(), v2.getDefaultVersion());
		try {
			// Because v1 is already gone, the call throws WorkFlowNotFoundException, and the
			// definition still exists under its id.
			v2.deleteVersions(new int[] { v2.getVersion(), v1.getVersion() }, "admin");
			fail("a version that is gone cannot be deleted");
		} catch (WorkFlowNotFoundException e) {
			// and the one still there is kept
			assertEquals(v2.getWorkFlowDefinitionID(), WorkFlowDef.getIDForName(name));
		}
		v2.deleteAllVersions("admin");
		// With every version deleted, the name no longer resolves and getIDForName returns -1.
		assertEquals(-1, WorkFlowDef.getIDForName(name));
	}

	@Test
	public void processesAreListedByStateBothWays() throws Exception {
		save("AdminStateBP");
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName("AdminStateBP");
		iwfc.setUserToken("admin");
		WorkFlowContext done = iwfc.run();
		// The same initial context runs twice and yields two separate processes.
		WorkFlowContext stopped = iwfc.run();
		String doneId = String.valueOf(done.getWorkFlowId());
		String stoppedId = String.valueOf(stopped.getWorkFlowId());
		Connection conn = JDBCService.getConnection();
		try {
			// ADV_STATUS is set directly to the auto-interrupted mark so that one finished process
			// looks as if it had been stopped by a system shutdown.
			PreparedStatement ps = conn.prepareStatement("UPDATE WORKFLOW_CONTEXT SET ADV_STATUS = ? WHERE WORKFLOW_ID = ?");
			ps.setString(1, WorkFlowMonitor.INTERRUPTED_AUTO_MARK);
			ps.setLong(2, stopped.getWorkFlowId());
			ps.executeUpdate();
			ps.close();
		} finally {
			JDBCService.freeConnection(conn);
		}
		WorkFlowMonitor m = new WorkFlowMonitor();
		assertTrue(m.getSystemShutdownList().contains(stoppedId));
		assertTrue(!m.getSystemShutdownList().contains(doneId));
		// Both listing methods return Hashtables holding a STATE code and an IDS list, and both
		// must put each process in the same group.
		for (ArrayList list : new ArrayList[] { m.getAllIdsWithStateNew(null, -1), m.getAllIdsWithStateOriginal(null) }) {
			assertEquals(WorkFlowMonitor.STATE_COMPLETE, stateHolding(list, doneId));
			assertEquals(WorkFlowMonitor.STATE_INTERRUPTED_AUTO, stateHolding(list, stoppedId));
		}
		// neither has a life span, so neither is indexed for archiving
		assertTrue(WorkFlowMonitor.numNonIndexedBPs() >= 1);
	}

	/**
	 * Returns the STATE of the group whose IDS list holds the id, or -99 if no group does.
	 */
	private static int stateHolding(ArrayList byState, String id) {
		for (int i = 0; i < byState.size(); i++) {
			Hashtable t = (Hashtable) byState.get(i);
			if (((ArrayList) t.get("IDS")).contains(id)) {
				return ((Integer) t.get("STATE")).intValue();
			}
		}
		return -99;
	}

	@Test
	public void objectsSetAsProcessDataAreStoredWithTheStepUntilAnAssignWritesThem() throws Exception {
		save("AdminContentBP");
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName("AdminContentBP");
		iwfc.setUserToken("admin");
		// newProcess creates the process without running it, so process data can be set before
		// runSteps runs the steps.
		WorkFlowContext wfc = new WEHelper().newProcess(iwfc);
		HashMap map = new HashMap();
		map.put("12", "12");
		ArrayList list = new ArrayList();
		list.add("7");
		// A map, a list and a plain string are set; the map and the string come back unchanged
		// from the stored step.
		wfc.setWFContent("WFE_STATUS_LIST_KEY", map);
		wfc.setWFContent("greeting", list);
		wfc.setWFContent("lockKey", "k1");
		wfc = new WEHelper().runSteps(wfc);

		WorkFlowContext stored = new WorkFlowContext();
		stored.read(wfc.getWorkFlowContextId());
		assertEquals(map, stored.getWFContent("WFE_STATUS_LIST_KEY"));
		// the process's assign step wrote greeting after the list was set
		assertEquals("hello", stored.getWFContent("greeting"));
		assertEquals("k1", stored.getWFContent("lockKey"));
		// A stored key can be set again with a value of another type, and a key never set reads
		// back as null.
		stored.setWFContent("WFE_STATUS_LIST_KEY", "text");
		assertEquals("text", stored.getWFContent("WFE_STATUS_LIST_KEY"));
		assertNull(stored.getWFContent("none"));
	}
}
