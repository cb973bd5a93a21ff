package com.obbenor.woodstock.workflow.queue;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowMonitor;
import com.obbenor.woodstock.workflow.engine.WEHelper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A queue of the engine: its entries, its rescheduling thread and its state (0 running,
 * 1 blocking, 2 blocked, 3 draining, 4 drained, 5 executing, 6 executed, 7 unblocking, 8 paused).
 * A work queue (made with its name by WorkFlowThreadPoolManager) runs the processes put on it on
 * worker threads of its own, at most AEExecuteCycle steps a turn.
 */
public class WorkFlowThreadPool {

	private static final String[] STATUS_NAMES = { "running", "blocking", "blocked", "draining", "drained",
			"executing", "executed", "unblocking", "paused" };

	protected String QueueName = "";
	protected PriorityMultiQueue WorkQueue = null;
	protected BasicReschedulingThread SchedThread = null;
	/** Whether due entries are moved back to the work queues. */
	protected boolean Rescheduling = false;
	/** Longest wait of an entry, in ms. */
	protected long MaxWaitTime = 0L;
	/** The state; a work queue takes entries off only while it is 0, 3 or 5 (see drain). */
	public int Status = 0;
	protected String executeErrorMsg = null;
	protected int errorCode = 0;

	/** Steps a process runs in one turn before it goes back to the end of the queue (0: all). */
	public int AEExecuteCycle = 0;
	/** Worker threads kept even when the queue is empty. */
	public int MinPoolSize = 0;
	/** Most worker threads of the queue. */
	public int MaxPoolSize = 1;
	/** Percent of MaxPoolSize that the queue may keep busy. */
	public int ResourceAllocation = 100;
	/** The transporters whose processes run now. */
	public final Set WorkingThreads = Collections.synchronizedSet(new LinkedHashSet());
	/** The worker threads. */
	public final Workers ThreadPool = new Workers();

	/** Processes run, and their total wait and run time in ms (a work queue). */
	private long executed = 0;
	private long waitTotal = 0;
	private long runTotal = 0;
	/** When an executing queue stops taking entries off (ms). */
	private long executeUntil = 0;

	public WorkFlowThreadPool() {
	}

	/**
	 * A work queue of that name, set by the noapp properties AE_ExecuteCycle.name,
	 * MinPoolSize.name, MaxPoolSize.name and ResourceAllocation.name (defaults 0, 1,
	 * workflow_queue_threads (2), 100).
	 */
	public WorkFlowThreadPool(String name) {
		QueueName = name;
		WorkQueue = new PriorityMultiQueue();
		AEExecuteCycle = intProperty("AE_ExecuteCycle." + name, 0);
		MinPoolSize = intProperty("MinPoolSize." + name, 1);
		MaxPoolSize = Math.max(1, intProperty("MaxPoolSize." + name, intProperty("workflow_queue_threads", 2)));
		ResourceAllocation = intProperty("ResourceAllocation." + name, 100);
		ThreadPool.workerThreads = new ThreadGroup("WorkFlowQueue" + name);
		ThreadPool.workerThreads.setDaemon(true);
	}

	static int intProperty(String key, int dflt) {
		String v = Manager.getProperty("noapp", key);
		return v == null || v.trim().length() == 0 ? dflt : Integer.parseInt(v.trim());
	}

	public String getQueueName() {
		return QueueName;
	}

	/**
	 * Puts the transporter on this work queue and starts a worker when one more may run.
	 */
	public void execute(wfTransporter t) {
		WorkQueue.put(t);
		ThreadPool.grow();
	}

	/** Starts the worker threads that the queue keeps (MinPoolSize). */
	public void prestart() {
		ThreadPool.grow();
	}

	/**
	 * The worker threads the queue may keep busy now: MaxPoolSize times ResourceAllocation
	 * percent (at least one), less those busy.
	 */
	public int getAvailableThreads() {
		int allowed = Math.max(1, MaxPoolSize * ResourceAllocation / 100);
		return Math.max(0, allowed - WorkingThreads.size());
	}

	/** The number of processes waiting on the queue. */
	public int getDepth() {
		return WorkQueue == null ? 0 : WorkQueue.DS.peekList().size();
	}

	/** {processes run, their average wait ms, their average run ms}. */
	public synchronized long[] getStatistics() {
		return new long[] { executed, executed == 0 ? 0 : waitTotal / executed, executed == 0 ? 0 : runTotal / executed };
	}

	/**
	 * Runs one turn of a process: at most AEExecuteCycle steps, then, when steps are left and it
	 * was not stopped, it goes back to the end of its queue.
	 */
	private void runTurn(wfTransporter t) {
		long start = System.currentTimeMillis();
		WorkingThreads.add(t);
		try {
			WorkFlowContext wfc = t.getContext();
			wfc = new WEHelper().runSteps(wfc, AEExecuteCycle);
			if (wfc.getNextActivityInfoId() != -1 && !WorkFlowMonitor.INTERRUPTED_MAN_MARK.equals(wfc.getAdvancedStatus())) {
				WorkFlowQueueSender.send(wfc);
			}
		} catch (Exception e) {
			WFGlobals.out.logException("[WorkFlowThreadPool] queue " + QueueName + ": " + t + " failed", e);
		} finally {
			WorkingThreads.remove(t);
			long end = System.currentTimeMillis();
			synchronized (this) {
				executed++;
				waitTotal += Math.max(0, start - t.getDueTime());
				runTotal += end - start;
			}
		}
	}

	/**
	 * Runs what waits on the queue, then holds it: draining until nothing waits or runs (then
	 * drained); executing (execute) as well, but for at most timeout ms when it is above 0 (then
	 * executed).
	 */
	public synchronized void drain(boolean execute, long timeout) {
		executeUntil = execute && timeout > 0 ? System.currentTimeMillis() + timeout : Long.MAX_VALUE;
		setStatus(execute ? 5 : 3);
		taking();
	}

	/** The name of the queue's state (running, blocked, draining, drained, ...). */
	public String getStatusName() {
		return showStatus(Status);
	}

	/** Whether the queue takes entries off now: running, draining or executing (see drain). */
	private synchronized boolean taking() {
		if ((Status == 3 || Status == 5) && (getDepth() == 0 && WorkingThreads.isEmpty() || System.currentTimeMillis() > executeUntil)) {
			setStatus(Status + 1);
		}
		return Status == 0 || Status == 3 || Status == 5;
	}

	protected synchronized void setStatus(int s) {
		WFGlobals.shutdownout.logInfo("Queue " + QueueName + ": " + showStatus(Status) + " -> " + showStatus(s));
		Status = s;
	}

	protected static String showStatus(int s) {
		return s >= 0 && s < STATUS_NAMES.length ? STATUS_NAMES[s] : String.valueOf(s);
	}

	/**
	 * The state of a work queue: status, then a table (in the queue watcher's markup: < > a table,
	 * { } a row, [ ] a cell) of its threads and statistics, its running and its waiting processes.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		long[] st = getStatistics();
		sb.append("Queue ").append(QueueName).append(": ").append(showStatus(Status)).append("<{[threads ")
				.append(ThreadPool.live).append(" (min ").append(MinPoolSize).append(", max ").append(MaxPoolSize)
				.append(", allocation ").append(ResourceAllocation).append("%)][execute cycle ").append(AEExecuteCycle)
				.append("][run ").append(st[0]).append("][avg wait ").append(st[1]).append(" ms][avg run ").append(st[2])
				.append(" ms]}\n");
		Object[] working = WorkingThreads.toArray();
		for (int i = 0; i < working.length; i++) {
			sb.append("{[running][").append(working[i]).append("]}\n");
		}
		return sb.append(waitingRows()).append(">\n").toString();
	}

	/** A row of the queue watcher's markup ({[waiting][process]}) for each process waiting on the queue. */
	String waitingRows() {
		StringBuffer sb = new StringBuffer();
		Object[] waiting = WorkQueue == null ? new Object[0] : WorkQueue.DS.peekList().toArray();
		for (int i = 0; i < waiting.length; i++) {
			sb.append("{[waiting][").append(waiting[i]).append("]}\n");
		}
		return sb.toString();
	}

	/**
	 * The worker threads of a work queue, in their own thread group. A worker waits while the
	 * queue is paused; one that finds nothing to do for a minute ends, while more than
	 * MinPoolSize are alive.
	 */
	public class Workers {
		/** The group of the worker threads (null for a queue without workers). */
		public ThreadGroup workerThreads;
		int live = 0;
		private int idle = 0;
		private int seq = 0;

		synchronized void grow() {
			if (workerThreads == null) {
				return;
			}
			int wanted = Math.max(MinPoolSize, Math.min(MaxPoolSize, live - idle + getDepth()));
			while (live < wanted) {
				live++;
				Thread t = new Thread(workerThreads, new Runnable() {
					public void run() {
						work();
					}
				}, "Queue" + QueueName + ".ASIWorker-" + (++seq));
				t.setDaemon(true);
				t.start();
			}
		}

		private synchronized boolean mayEnd() {
			if (live > MinPoolSize) {
				live--;
				return true;
			}
			return false;
		}

		private synchronized void idle(int d) {
			idle += d;
		}

		private void work() {
			while (true) {
				try {
					if (!taking() || getAvailableThreads() == 0) {
						Thread.sleep(200);
						continue;
					}
					idle(1);
					wfTransporter t;
					try {
						t = (wfTransporter) WorkQueue.poll(60000);
					} finally {
						idle(-1);
					}
					if (t == null) {
						if (mayEnd()) {
							return;
						}
						continue;
					}
					if (Status != 0 && Status != 3 && Status != 5) {
						WorkQueue.put(t);
						continue;
					}
					runTurn(t);
				} catch (InterruptedException e) {
					synchronized (this) {
						live--;
					}
					return;
				}
			}
		}
	}
}
