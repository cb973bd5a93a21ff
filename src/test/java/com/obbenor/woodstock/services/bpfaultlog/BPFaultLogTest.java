/*
 * Starts one services controller for the whole class, with an RMI registry on a free port and a
 * temporary log directory. It then stores a one-step process that sends an ERROR message through
 * BPFaultLogService. The first test runs that process twice, reads the live and rolled log files,
 * then stops the adapter and runs once more. The second test starts and stops a separately
 * configured adapter whose shutdown runs longer than its timeout. Both tests share the static
 * registry, controller and directory, and the first test's last run depends on the stop just
 * before it.
 */
package com.obbenor.woodstock.services.bpfaultlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.ops.server.OpsServerRMIImpl;
import com.obbenor.woodstock.services.controller.ServicesControllerImpl;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowDef;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The services controller starts the fault-log adapter of BPFaultLogService, a process step
 * writes through it to a log file that rolls by size, and stopping the adapter unbinds it.
 */
public class BPFaultLogTest {

	private static File dir;
	private static Registry registry;
	private static ServicesControllerImpl sc;

	/** An adapter that takes longer to shut down than it allows. */
	public static class SlowLog extends BPFaultLogServerImpl {
		public long getShutdownTimeout() {
			return 100;
		}

		public void shutdownAdapter() {
			try {
				// Sleeping 1500 ms before the real shutdown keeps stopAdapter waiting well past
				// the timeout returned above; an interrupt is ignored so super.shutdownAdapter
				// still runs.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			super.shutdownAdapter();
		}
	}

	@BeforeClass
	public static void startController() throws Exception {
		dir = Files.createTempDirectory("bpfaultlog").toFile();
		int port;
		// Port 0 lets the system pick a free port; the socket is closed at once so the RMI
		// registry can bind that same port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		registry = LocateRegistry.createRegistry(port);
		// The controller reads the registry port from jnprmiport, and the tests then look for the
		// adapters' bindings in the registry created above.
		Manager.setProperty("noapp", "jnprmiport", "" + port);
		Manager.setProperty("services", "BPFaultLogService.parm.loggerPath", dir.getPath());
		// HSlowLog is defined only through these properties: definition class BPFaultLogImpl,
		// adapter SlowLog, and the same log directory. It is started only by the second test.
		Manager.setProperty("services", "HSlowLog.class", BPFaultLogImpl.class.getName());
		Manager.setProperty("services", "HSlowLog.type", "SF");
		Manager.setProperty("services", "HSlowLog.adapter", SlowLog.class.getName());
		Manager.setProperty("services", "HSlowLog.parm.loggerPath", dir.getPath());
		sc = ServicesControllerImpl.getInstance();
		// Startup is what binds BPFaultLogService into the registry, which the first test checks
		// before it runs anything.
		sc.startup("sc", new Hashtable());
		WorkFlowDef wfd = new WorkFlowDef();
		// The output message sets level ERROR, the message text, includeBody, a maxLogSize of 120
		// and fail-on-error; the small size is what makes the second run roll the file.
		wfd.setXML("<process name='HFaultLogT'><sequence><operation><participant name='BPFaultLogService'/><output message='o'>"
				+ "<assign to='log-level'>ERROR</assign><assign to='log-message'>order refused</assign>"
				+ "<assign to='includeBody'>true</assign><assign to='maxLogSize'>120</assign>"
				+ "<assign to='fail-on-error'>true</assign></output><input message='i'/></operation></sequence></process>");
		// The PrintStream writes into a buffer that is never read, so storeWFD's output is
		// discarded.
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
	}

	/**
	 * Runs the stored process as admin with the given body and returns the context whose status
	 * the tests check.
	 */
	private static WorkFlowContext run(String body) throws Exception {
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName("HFaultLogT");
		iwfc.setUserToken("admin");
		iwfc.setDocumentBody(body.getBytes("UTF-8"));
		return iwfc.run();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void aStepLogsThroughTheAdapterWhichRollsItsFileAndIsGoneWhenStopped() throws Exception {
		assertTrue(Arrays.asList(registry.list()).contains("BPFaultLogService"));
		WorkFlowContext wfc = run("<order id='1'/>");
		// fail-on-error with level ERROR marks the step failed with the message
		assertEquals(1, wfc.getBasicStatus());
		assertEquals("order refused", wfc.getAdvancedStatus());
		// The log lives in the configured loggerPath and must hold the start line, the ERROR line
		// and the body after the BODY START marker.
		File log = new File(dir, "bpfaultlog.log");
		String text = read(log);
		assertTrue(text, text.contains("[bpfaultlog] INFO: Log has started"));
		assertTrue(text, text.contains("[bpfaultlog] ERROR: order refused"));
		assertTrue(text, text.contains("BODY START[\n<order id='1'/>"));

		// The second run pushes the log past maxLogSize, so exactly one file named bpfaultlog.log.
		// plus a suffix appears, and the live log holds order 2 but no longer order 1.
		run("<order id='2'/>");
		String[] rolled = dir.list((d, n) -> n.startsWith("bpfaultlog.log."));
		assertEquals(1, rolled.length);
		assertTrue(read(log).contains("<order id='2'/>"));
		assertFalse(read(log).contains("<order id='1'/>"));

		// Stopping writes a WARN line, unbinds the name and drops the controller's adapter object.
		// The next run then fails with status 1 because the step cannot look the service up.
		assertTrue(sc.stopAdapter("BPFaultLogService", false));
		assertTrue(read(log).contains("WARN: Log has been disabled"));
		assertFalse(Arrays.asList(registry.list()).contains("BPFaultLogService"));
		assertNull(sc.getAdapterImpl("BPFaultLogService"));
		wfc = run("<order id='3'/>");
		assertEquals(1, wfc.getBasicStatus());
		assertEquals("Could not retrieve BPFaultLogService", wfc.getAdvancedStatus());
	}

	@Test
	public void anAdapterThatDoesNotStopInTimeIsMarkedAndUnbound() throws Exception {
		new OpsServerRMIImpl();
		// HSlowLog exists only as properties, so refreshSDI comes before startAdapter, which
		// returns the SlowLog instance that those properties name.
		sc.refreshSDI("HSlowLog");
		SlowLog slow = (SlowLog) sc.startAdapter("HSlowLog");
		assertEquals(0, slow.getStatus());
		assertTrue(Arrays.asList(registry.list()).contains("HSlowLog"));
		// Even when the shutdown outlasts the timeout, stopAdapter returns true, the status moves
		// from 0 to 6, the binding and adapter object are gone, and a second stop returns false.
		assertTrue(sc.stopAdapter("HSlowLog", false));
		assertEquals(6, slow.getStatus());
		assertFalse(Arrays.asList(registry.list()).contains("HSlowLog"));
		assertNull(sc.getAdapterImpl("HSlowLog"));
		assertFalse(sc.stopAdapter("HSlowLog", false));
	}
}
