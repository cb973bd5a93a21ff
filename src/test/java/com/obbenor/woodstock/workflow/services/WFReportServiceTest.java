/*
 * Sets up two processes: one has only its first step done, and one is held inside the Hold service
 * on another thread. It then runs a report process whose steps are WFReportService and
 * WFStateFilterService. The map under LIST_KEY must hold the first id but neither the held id nor
 * the report's own, and the filter's manual list must hold the first. Releasing the latch and
 * joining in finally let the held process end.
 */
package com.obbenor.woodstock.workflow.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.services.IService;
import com.obbenor.woodstock.services.controller.ServicesControllerImpl;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowDef;
import com.obbenor.woodstock.workflow.engine.WEHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A process whose steps are WFReportService and WFStateFilterService lists the processes that
 * are active in the database but run nowhere (hung) and sorts them for recovery; one whose step a
 * thread runs now is not hung.
 */
public class WFReportServiceTest {

	/** A service that holds its step until released. */
	public static class Hold implements IService {
		/**
		 * Both latches start at 1, so each opens only once per class load: entered when the step
		 * is reached, release when the test lets it go.
		 */
		static final CountDownLatch entered = new CountDownLatch(1);
		static final CountDownLatch release = new CountDownLatch(1);

		public WorkFlowContext processData(WorkFlowContext wfc) {
			entered.countDown();
			try {
				// The step also ends after 60 s or on an interrupt, so a failed test cannot hold
				// the thread indefinitely.
				release.await(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			return wfc;
		}
	}

	private static void store(String name, String steps) throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML("<process name='" + name + "'><sequence>" + steps + "</sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
	}

	/**
	 * Only builds the start context for user admin with body x; callers either run it or hand it
	 * to WEHelper.
	 */
	private static InitialWorkFlowContext start(String name) throws Exception {
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName(name);
		iwfc.setUserToken("admin");
		iwfc.setDocumentBody("x".getBytes("UTF-8"));
		return iwfc;
	}

	private static String step(String service, String assigns) {
		return "<operation><participant name='" + service + "'/><output message='o'>" + assigns
				+ "</output><input message='i'/></operation>";
	}

	@Test
	public void aHungProcessIsReportedAndSortedForRecoveryButARunningOneIsNot() throws Exception {
		store("HHung", "<assign to='a'>1</assign><assign to='b'>2</assign>");
		WEHelper engine = new WEHelper();
		// its first step is stored, then nothing runs the rest
		String hung = "" + engine.runSteps(engine.newProcess(start("HHung")), 1).getWorkFlowId();

		Manager.setProperty("services", "HHold.class", Hold.class.getName());
		ServicesControllerImpl.getInstance().refreshSDI("HHold");
		store("HHeld", "<assign to='a'>1</assign>" + step("HHold", ""));
		final String[] held = new String[1];
		Thread t = new Thread(() -> {
			try {
				held[0] = "" + start("HHeld").run().getWorkFlowId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.start();
		// Waits up to 30 s until HHeld's thread is inside Hold, so its process is running while
		// the report is made.
		assertTrue(Hold.entered.await(30, TimeUnit.SECONDS));
		// Takes the first running id, which is expected to be HHeld's as the only process running
		// at this point.
		String running = (String) WEHelper.getRunningWorkFlowIds().iterator().next();
		try {
			store("HReport", step("WFReportService", "<assign to='DISABLE_NODE_CHECK'>true</assign><assign to='showReport'>true</assign>")
					+ step("WFStateFilterService", ""));
			WorkFlowContext wfc = start("HReport").run();
			assertEquals(0, wfc.getBasicStatus());
			Map found = (Map) wfc.getWFContent(WFReportService.LIST_KEY);
			assertTrue(found.containsKey(hung));
			assertFalse(found.containsKey(running));
			// The report process is itself running when it reports, so its own id must not be
			// listed.
			assertFalse(found.containsKey("" + wfc.getWorkFlowId()));
			assertTrue(((List) wfc.getWFContent(WFStateFilterService.MANUAL_LIST)).contains(hung));
		} finally {
			Hold.release.countDown();
			t.join();
		}
	}
}
