/*
 * Drives the engine's numbered work queues through WorkFlowThreadPoolManager and
 * WorkFlowQueueSender, using processes of definitions stored here. It checks turns per step,
 * pausing, expediting, draining, the wait pool and stopping. Each test builds processes with
 * WEHelper and sends them to a queue. It then polls WorkFlowMonitor or ControllerWorkFlow until
 * they end, because the queues run them on their own threads. Each test that changes a queue's
 * cycle or pause puts it back in finally, so later tests in the same JVM find the queues as
 * before.
 */
package com.obbenor.woodstock.workflow.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.services.IService;
import com.obbenor.woodstock.services.controller.ServicesControllerImpl;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.ControllerWorkFlow;
import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowDef;
import com.obbenor.woodstock.workflow.WorkFlowMonitor;
import com.obbenor.woodstock.workflow.engine.WEHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine's work queues: a process sent to a queue runs there a turn of AEExecuteCycle
 * steps at a time; paused queues take nothing off; a drained queue runs what waits, then holds.
 */
public class WorkFlowQueueTest {

	@BeforeClass
	public static void store() throws Exception {
		// Stored once for the class; the assign and the two ExecCtrlService operations are the
		// three steps whose turns the first test counts.
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML("<process name='QueueTestBP'><sequence><assign to='greeting'>hello</assign>"
				+ "<operation><participant name='ExecCtrlService'/><output message='o'><assign to='priority'>6</assign></output><input message='i'/></operation>"
				+ "<operation><participant name='ExecCtrlService'/><output message='o'><assign to='priority'>5</assign></output><input message='i'/></operation>"
				+ "</sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
	}

	/**
	 * Builds a QueueTestBP process for user admin through WEHelper.newProcess; callers send it to
	 * a queue themselves.
	 */
	private static WorkFlowContext newProcess() throws Exception {
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName("QueueTestBP");
		iwfc.setUserToken("admin");
		return new WEHelper().newProcess(iwfc);
	}

	/**
	 * Polls up to 200 times, 100 ms apart (about 20 s), and returns the first state that is
	 * neither UNKNOWN nor ACTIVE. If time runs out it returns the last state read, so a caller
	 * expecting COMPLETE fails.
	 */
	private static int awaitEnd(long workflowId) throws Exception {
		WorkFlowMonitor m = new WorkFlowMonitor();
		int state = WorkFlowMonitor.STATE_UNKNOWN;
		for (int i = 0; i < 200; i++) {
			state = m.getState(String.valueOf(workflowId), null);
			if (state != WorkFlowMonitor.STATE_UNKNOWN && state != WorkFlowMonitor.STATE_ACTIVE) {
				break;
			}
			Thread.sleep(100);
		}
		return state;
	}

	@Test
	public void aProcessRunsOnItsQueueOneTurnOfStepsAtATime() throws Exception {
		WorkFlowThreadPool q4 = WorkFlowThreadPoolManager.getThreadPool("4");
		// The old value is kept for the finally block; with 1, each turn on queue 4 runs a single
		// step.
		int cycle = q4.AEExecuteCycle;
		q4.AEExecuteCycle = 1;
		try {
			// Counter 0 of the statistics is read before and after the run, and only the
			// difference is checked.
			long before = q4.getStatistics()[0];
			WorkFlowContext wfc = newProcess();
			WorkFlowQueueSender.send(wfc);
			assertEquals(WorkFlowMonitor.STATE_COMPLETE, awaitEnd(wfc.getWorkFlowId()));
			// one turn per step: the process went back on the queue after each of its three steps
			// (other processes of this JVM may take turns on the same queue too)
			assertTrue(q4.getStatistics()[0] - before >= 3);
		} finally {
			q4.AEExecuteCycle = cycle;
		}
	}

	@Test
	public void pausedQueuesHoldTheirProcessesUntilUnpaused() throws Exception {
		// Both processes are made before the queues pause; later is sent second so that expediting
		// it has something to overtake.
		WorkFlowContext wfc = newProcess();
		WorkFlowContext later = newProcess();
		String id = String.valueOf(wfc.getWorkFlowId());
		WorkFlowThreadPoolManager.pauseAllQueues();
		try {
			assertEquals(8, WorkFlowThreadPoolManager.getStatus("4"));
			WorkFlowQueueSender.send(wfc);
			WorkFlowQueueSender.send(later);
			// Gives any running queue 700 ms to take the processes; the id still queued and the
			// state still UNKNOWN show that none was taken.
			Thread.sleep(700);
			assertTrue(WorkFlowQueueSender.getQueuedWorkFlowIds().contains(id));
			assertEquals(WorkFlowMonitor.STATE_UNKNOWN, new WorkFlowMonitor().getState(id, null));
			// an expedited process goes first on its queue
			assertEquals("4", WorkFlowThreadPoolManager.expedite(later.getWorkFlowId()));
			// After expedite the head of queue 4's list is later, even though it was sent after
			// wfc.
			assertEquals(later.getWorkFlowId(), ((wfTransporter) WorkFlowThreadPoolManager.getThreadPool("4").WorkQueue.DS.peekList().get(0)).getWorkFlowId());
		} finally {
			// Unpausing in finally keeps a failed assertion from leaving every queue paused for
			// the other tests; after it both processes must complete and wfc's id must leave the
			// queued list.
			WorkFlowThreadPoolManager.unpauseAllQueues();
		}
		assertEquals(WorkFlowMonitor.STATE_COMPLETE, awaitEnd(wfc.getWorkFlowId()));
		assertEquals(WorkFlowMonitor.STATE_COMPLETE, awaitEnd(later.getWorkFlowId()));
		assertTrue(!WorkFlowQueueSender.getQueuedWorkFlowIds().contains(id));
	}

	@Test
	public void aDrainedQueueRunsWhatWaitsThenHoldsNewProcesses() throws Exception {
		WorkFlowThreadPool q4 = WorkFlowThreadPoolManager.getThreadPool("4");
		WorkFlowContext first = newProcess();
		WorkFlowContext second = newProcess();
		// Only queue 4 is paused, and first is sent to it while it is paused.
		WorkFlowThreadPoolManager.pauseQueue("4", true);
		try {
			WorkFlowQueueSender.send(first);
			// After drain, first is expected to complete although the queue is still paused.
			q4.drain(false, 0);
			assertEquals(WorkFlowMonitor.STATE_COMPLETE, awaitEnd(first.getWorkFlowId()));
			// Polls up to 50 times, 100 ms apart, for Status to reach 4 before the status name is
			// checked.
			for (int i = 0; i < 50 && q4.Status != 4; i++) {
				Thread.sleep(100);
			}
			assertEquals("drained", q4.getStatusName());
			WorkFlowQueueSender.send(second);
			// Still UNKNOWN after 700 ms shows the drained queue holds second; the unpause in
			// finally then lets it run to COMPLETE.
			Thread.sleep(700);
			assertEquals(WorkFlowMonitor.STATE_UNKNOWN, new WorkFlowMonitor().getState(String.valueOf(second.getWorkFlowId()), null));
		} finally {
			WorkFlowThreadPoolManager.pauseQueue("4", false);
		}
		assertEquals(WorkFlowMonitor.STATE_COMPLETE, awaitEnd(second.getWorkFlowId()));
	}

	/** A service whose step waits. */
	public static class Wait implements IService {
		/**
		 * Marks the step waiting and returns the same context; the test below expects this to put
		 * the process in the wait pool.
		 */
		public WorkFlowContext processData(WorkFlowContext wfc) {
			wfc.setBasicStatusWaiting();
			return wfc;
		}
	}

	@Test
	public void aWaitingProcessGoesThroughTheWaitPoolAndRunsOn() throws Exception {
		// Registers Wait under the service name QWait and refreshes QWait in the services
		// controller before a definition that names it is stored.
		Manager.setProperty("services", "QWait.class", Wait.class.getName());
		ServicesControllerImpl.getInstance().refreshSDI("QWait");
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML("<process name='QueueWaitBP'><sequence><operation><participant name='QWait'/><output message='o'/><input message='i'/></operation>"
				+ "<assign to='after'>yes</assign></sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName("QueueWaitBP");
		iwfc.setUserToken("admin");
		// The assertions that follow expect run to have returned with the process already WAITING
		// and first in the wait pool's list.
		long id = iwfc.run().getWorkFlowId();
		WorkFlowMonitor m = new WorkFlowMonitor();
		assertEquals(WorkFlowMonitor.STATE_WAITING, m.getState(String.valueOf(id), null));
		assertEquals(id, ((wfTransporter) WorkFlowThreadPoolManager.WaitPool.WorkQueue.DS.peekList().get(0)).getWorkFlowId());
		// an early sweep of the rescheduling thread
		WorkFlowThreadPoolManager.WaitPool.SchedThread.interrupt();
		// Polls up to 100 times, 100 ms apart, for the rescheduled process to finish the assign
		// that follows the wait.
		for (int i = 0; i < 100 && m.getState(String.valueOf(id), null) != WorkFlowMonitor.STATE_COMPLETE; i++) {
			Thread.sleep(100);
		}
		assertEquals(WorkFlowMonitor.STATE_COMPLETE, m.getState(String.valueOf(id), null));
	}

	@Test
	public void aProcessStoppedOnItsQueueStaysStopped() throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		// Rule more holds while n < 100000, so loop adds one to n and repeats up to 100000 times,
		// long enough to still be running when stopped.
		wfd.setXML("<process name='QueueLoopBP'><rule name='more'><condition>n &lt; 100000</condition></rule><sequence><assign to='n'>0</assign>"
				+ "<sequence name='loop'><assign to='n' from='n + 1'/><choice name='c'><select><case ref='more' activity='again'/></select>"
				+ "<sequence name='again'><repeat ref='loop'/></sequence></choice></sequence></sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName("QueueLoopBP");
		iwfc.setUserToken("admin");
		WorkFlowContext wfc = new WEHelper().newProcess(iwfc);
		long id = wfc.getWorkFlowId();
		// Queue 7 is chosen here and its counter read before the send, so the one-turn check
		// counts from this point.
		wfc.setQueueName("7");
		WorkFlowThreadPool q7 = WorkFlowThreadPoolManager.getThreadPool("7");
		long before = q7.getStatistics()[0];
		WorkFlowQueueSender.send(wfc);
		ControllerWorkFlow cwf = new ControllerWorkFlow();
		// Up to 100 polls 50 ms apart wait for ACTIVE; the next loop retries stopWorkFlow up to 20
		// times until it returns 0.
		for (int i = 0; i < 100 && cwf.getState(id) != ControllerWorkFlow.ACTIVE; i++) {
			Thread.sleep(50);
		}
		for (int i = 0; i < 20 && cwf.stopWorkFlow(id) != 0; i++) {
			Thread.sleep(50);
		}
		// Waits up to 10 s for INTERRUPTED_MAN, then one more second in which a requeued process
		// would have been taken and counted again.
		for (int i = 0; i < 100 && cwf.getState(id) != ControllerWorkFlow.INTERRUPTED_MAN; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1000);
		assertEquals(ControllerWorkFlow.INTERRUPTED_MAN, cwf.getState(id));
		// one turn: the stopped process did not go back on its queue
		assertEquals(1, q7.getStatistics()[0] - before);
		// Terminates the stopped process so it does not stay interrupted after the test.
		cwf.terminateWorkFlow(id);
	}
}
