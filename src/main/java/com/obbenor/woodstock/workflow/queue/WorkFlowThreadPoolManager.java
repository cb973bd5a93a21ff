package com.obbenor.woodstock.workflow.queue;

/**
 * The work queues of this engine JVM: queue n (named "n", 1 to the noapp property
 * workflow_queue_count, 9 by default) at index n of ThreadPools.
 */
public class WorkFlowThreadPoolManager {

	/** The work queues by number; index 0 is not a queue. */
	public static final WorkFlowThreadPool[] ThreadPools = makePools();

	/** The wait pool: holds the processes that wait until its rescheduling thread puts them back on their work queue. */
	public static final WaitThreadPool WaitPool = makeWaitPool();

	private WorkFlowThreadPoolManager() {
	}

	private static WorkFlowThreadPool[] makePools() {
		int n = WorkFlowThreadPool.intProperty("workflow_queue_count", 9);
		WorkFlowThreadPool[] pools = new WorkFlowThreadPool[n + 1];
		for (int i = 1; i <= n; i++) {
			pools[i] = new WorkFlowThreadPool(String.valueOf(i));
		}
		return pools;
	}

	private static WaitThreadPool makeWaitPool() {
		WaitThreadPool p = new WaitThreadPool();
		p.QueueName = "Wait";
		p.configure();
		return p;
	}

	/** The work queues by number (ThreadPools). */
	public static WorkFlowThreadPool[] getQueueArray() {
		return ThreadPools;
	}

	/**
	 * The work queue of that name, null when there is none.
	 */
	public static WorkFlowThreadPool getThreadPool(String name) {
		try {
			int i = Integer.parseInt(name.trim());
			return i >= 1 && i < ThreadPools.length ? ThreadPools[i] : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The state of the queue (0 running, 8 paused), -1 when there is no such queue.
	 */
	public static int getStatus(String name) {
		WorkFlowThreadPool p = getThreadPool(name);
		return p == null ? -1 : p.Status;
	}

	/** Pauses every work queue: running steps end, no further entry is taken off. */
	public static void pauseAllQueues() {
		for (int i = 1; i < ThreadPools.length; i++) {
			ThreadPools[i].setStatus(8);
		}
	}

	/** Pauses the work queue (or lets it run again); false when there is no such queue. */
	public static boolean pauseQueue(String name, boolean pause) {
		WorkFlowThreadPool p = getThreadPool(name);
		if (p != null) {
			p.setStatus(pause ? 8 : 0);
		}
		return p != null;
	}

	/** Lets every work queue run again. */
	public static void unpauseAllQueues() {
		for (int i = 1; i < ThreadPools.length; i++) {
			ThreadPools[i].setStatus(0);
		}
	}

	/** Puts the process first on the work queue where it waits; that queue's name, null when none holds it. */
	public static String expedite(long workflowId) {
		for (int i = 1; i < ThreadPools.length; i++) {
			if (ThreadPools[i].WorkQueue.DS.expedite(workflowId)) {
				return ThreadPools[i].getQueueName();
			}
		}
		return null;
	}

	/** The state of every work queue, one block each. */
	public static String toStringStatic() {
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < ThreadPools.length; i++) {
			sb.append(ThreadPools[i].toString());
		}
		return sb.toString();
	}
}
