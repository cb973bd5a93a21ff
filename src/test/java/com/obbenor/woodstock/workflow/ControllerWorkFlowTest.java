/*
 * Tests the stop, resume, terminate and restart operations of ControllerWorkFlow against processes
 * in the database, checking the state codes that getState reports after each call. The class setup
 * stores two small definitions, one whose service step completes and one whose step names a
 * participant that no service answers to. It also binds a live engine in an RMI registry on the
 * node's configured port, and the teardown unexports both. Most tests run processes synchronously
 * through InitialWorkFlowContext. The last test starts looping processes through the bound engine
 * and acts on them while they run.
 */
package com.obbenor.woodstock.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.engine.WEHelper;
import com.obbenor.woodstock.workflow.engine.WorkFlowEngineRMIImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Processes are stopped, resumed, terminated and restarted through ControllerWorkFlow; the
 * engine is reached as "WorkFlowEngineRMI" in the node's registry.
 */
public class ControllerWorkFlowTest {
	/**
	 * Created in bindEngine on the port from the jnprmiport property and unexported in unbind so
	 * that the port is released between runs.
	 */
	private static Registry registry;
	/**
	 * One engine instance serves the registry binding and the direct initDispatch calls in the
	 * looping test, so both reach the same running processes.
	 */
	private static WorkFlowEngineRMIImpl engine = new WorkFlowEngineRMIImpl();

	@BeforeClass
	public static void bindEngine() throws Exception {
		// The ExecCtrlService step sets priority to 6, which the tests treat as a run that reaches
		// COMPLETE.
		store("GCtlOk", "<operation><participant name='ExecCtrlService'/><output message='o'><assign to='priority'>6</assign></output><input message='i'/></operation>");
		// No service is named GNoSuchService, so a run of this definition stops at its operation
		// step and the tests expect it to be HALTED.
		store("GCtlFail", "<operation><participant name='GNoSuchService'/><output message='o'><assign to='x'>1</assign></output><input message='i'/></operation>");
		// The property is trimmed before parsing because a value with stray spaces would make
		// parseInt throw and fail the whole class.
		registry = LocateRegistry.createRegistry(Integer.parseInt(Manager.getProperty("jnprmiport").trim()));
		// Exporting on port 0 lets the system choose the object's port, and rebind replaces any
		// earlier binding under the same name.
		registry.rebind("WorkFlowEngineRMI", UnicastRemoteObject.exportObject(engine, 0));
	}

	@AfterClass
	public static void unbind() throws Exception {
		// Forced unexport, so calls still in progress do not hold the teardown.
		UnicastRemoteObject.unexportObject(engine, true);
		UnicastRemoteObject.unexportObject(registry, true);
	}

	private static void store(String name, String operation) throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		// Every stored process starts with an assign of a before the given operation, so the
		// operation is never the first step.
		wfd.setXML("<process name='" + name + "'><sequence><assign to='a'>1</assign>" + operation + "</sequence></process>");
		// Store messages go to an in-memory stream and are discarded.
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
	}

	private static InitialWorkFlowContext iwfc(String name) throws Exception {
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName(name);
		iwfc.setUserToken("admin");
		iwfc.setDocumentBody("<g/>".getBytes("UTF-8"));
		return iwfc;
	}

	private static long lastId(String name) throws Exception {
		Connection conn = JDBCService.getConnection();
		try {
			// MAX returns the newest process of a definition, which is how the restart tests find
			// a process id that restartWorkFlow itself does not return.
			PreparedStatement ps = conn.prepareStatement("SELECT MAX(WORKFLOW_ID) FROM WORKFLOW_CONTEXT WHERE WFD_NAME = ?");
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			rs.next();
			// If the name has no rows, MAX yields SQL NULL and getLong returns 0.
			long id = rs.getLong(1);
			ps.close();
			return id;
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/** A process stored as queued, not yet run: active. */
	private static long queued(String name) throws Exception {
		return iwfc(name).saveBPState(11).getWorkFlowId();
	}

	@Test
	public void stopThenResumeRunsTheProcessToItsEnd() throws Exception {
		ControllerWorkFlow cwf = new ControllerWorkFlow();
		long id = queued("GCtlOk");
		assertEquals(ControllerWorkFlow.ACTIVE, cwf.getState(id));
		// Zero means the stop took effect, and the process then reports INTERRUPTED_MAN instead of
		// ACTIVE.
		assertEquals(0, cwf.stopWorkFlow(id));
		assertEquals(ControllerWorkFlow.INTERRUPTED_MAN, cwf.getState(id));
		// Resume carries the queued process through its remaining steps, so the state afterwards
		// is COMPLETE, not ACTIVE.
		assertEquals(0, cwf.resumeWorkFlow(id));
		assertEquals(ControllerWorkFlow.COMPLETE, cwf.getState(id));
	}

	@Test
	public void terminateEndsAHaltedProcessButNotACompleteOne() throws Exception {
		ControllerWorkFlow cwf = new ControllerWorkFlow();
		// The states are read as soon as run returns, so the test depends on run coming back only
		// after the process has halted or completed.
		long halted = iwfc("GCtlFail").run().getWorkFlowId();
		long complete = iwfc("GCtlOk").run().getWorkFlowId();
		assertEquals(ControllerWorkFlow.HALTED, cwf.getState(halted));
		assertEquals(0, cwf.terminateWorkFlow(halted));
		assertEquals(ControllerWorkFlow.TERMINATED, cwf.getState(halted));
		// A second terminate of the same process returns -1, and so does terminating a completed
		// one, whose state stays COMPLETE.
		assertEquals(-1, cwf.terminateWorkFlow(halted));
		assertEquals(-1, cwf.terminateWorkFlow(complete));
		assertEquals(ControllerWorkFlow.COMPLETE, cwf.getState(complete));
	}

	@Test
	public void stopLeavesAProcessThatMovedOnOrEnded() throws Exception {
		ControllerWorkFlow cwf = new ControllerWorkFlow();
		long id = queued("GCtlOk");
		long end = new WorkFlow().getMaxEndTime(id);
		// Passing a time one second (1000 ms) before the process's latest end time makes stop see
		// that the process has moved on since, so it returns -1 and leaves it ACTIVE.
		assertEquals(-1, cwf.stopWorkFlow(String.valueOf(id), end - 1000));
		assertEquals(ControllerWorkFlow.ACTIVE, cwf.getState(id));
		long complete = iwfc("GCtlOk").run().getWorkFlowId();
		assertEquals(-1, cwf.stopWorkFlow(complete));
	}

	@Test
	public void resumeRefusesAnActiveProcessAndRestartMakesANewOne() throws Exception {
		ControllerWorkFlow cwf = new ControllerWorkFlow();
		long active = queued("GCtlOk");
		assertEquals(-1, cwf.resumeWorkFlow(active));
		long halted = iwfc("GCtlFail").run().getWorkFlowId();
		// Resume is accepted, but the missing service fails again, so the process ends up HALTED
		// once more.
		assertEquals(0, cwf.resumeWorkFlow(halted));
		assertEquals(ControllerWorkFlow.HALTED, cwf.getState(halted));
		// Restart leaves the halted process as it is and runs a new process, found by its larger
		// id and halted for the same reason.
		assertEquals(0, cwf.restartWorkFlow(halted));
		long restarted = lastId("GCtlFail");
		assertNotEquals(halted, restarted);
		assertEquals(ControllerWorkFlow.HALTED, cwf.getState(restarted));
	}

	@Test
	public void restartStartsFromTheInitialDataOfTheProcess() throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML("<process name='GCtlMark'><sequence><assign to='mark' append='true'>x</assign>"
				+ "<operation><participant name='GNoSuchService'/><output message='o'/><input message='i'/></operation></sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		long halted = iwfc("GCtlMark").run().getWorkFlowId();
		assertEquals(0, new ControllerWorkFlow().restartWorkFlow(halted));
		WorkFlowContext wfc = new WorkFlowContext();
		wfc.read(new WorkFlow(lastId("GCtlMark")).getLastWFCId());
		assertEquals("x", wfc.getWFContent("mark"));
		assertEquals(1, wfc.getProcessDataXML().split("<mark>").length - 1);
	}

	@Test
	public void stopAndTerminateTakeEffectBetweenTheStepsOfARunningProcess() throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		// The loop counts n up to 3000 by repeating itself through a choice, which keeps each
		// process running long enough to be stopped between steps; the less-than sign is escaped
		// as required inside XML text.
		wfd.setXML("<process name='GCtlLoop'><rule name='more'><condition>n &lt; 3000</condition></rule><sequence><assign to='n'>0</assign>"
				+ "<sequence name='loop'><assign to='n' from='n + 1'/><choice name='c'><select><case ref='more' activity='again'/></select>"
				+ "<sequence name='again'><repeat ref='loop'/></sequence></choice></sequence></sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		ControllerWorkFlow cwf = new ControllerWorkFlow();
		// initDispatch returns a process id before the steps have run, unlike run in the other
		// tests.
		long stopped = engine.initDispatch(iwfc("GCtlLoop")).getWorkFlowId();
		long terminated = engine.initDispatch(iwfc("GCtlLoop")).getWorkFlowId();
		// The busy wait has no limit; it ends only when both processes report ACTIVE.
		while (cwf.getState(stopped) != ControllerWorkFlow.ACTIVE || cwf.getState(terminated) != ControllerWorkFlow.ACTIVE) {
			Thread.sleep(20);
		}
		assertEquals(0, cwf.stopWorkFlow(stopped));
		assertEquals(0, cwf.terminateWorkFlow(terminated));
		// Polls at most 600 times at 100 ms, about 60 seconds, for the engine's list of running
		// processes to empty before the final states are read.
		for (int i = 0; i < 600 && WEHelper.getRunningWorkFlowIds().size() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(ControllerWorkFlow.INTERRUPTED_MAN, cwf.getState(stopped));
		assertEquals(ControllerWorkFlow.TERMINATED, cwf.getState(terminated));
	}
}
