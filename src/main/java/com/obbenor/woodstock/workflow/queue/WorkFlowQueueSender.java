package com.obbenor.woodstock.workflow.queue;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.BaseWFCConstants;
import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.WorkFlowContext;

/**
 * Hands process contexts to the engine's work queues (WorkFlowThreadPoolManager): each queue
 * (named "1" to the noapp property workflow_queue_count, 9 by default) runs the remaining steps
 * of the contexts sent to it on worker threads of its own.
 */
public class WorkFlowQueueSender {

	private WorkFlowQueueSender() {
	}

	/**
	 * Runs the remaining steps of wfc on its queue (its queue name, else queue 4), in the order
	 * of the priority of its definition; a waiting process is held back in the wait pool first.
	 */
	public static void send(final WorkFlowContext wfc) {
		String name = wfc.getQueueName();
		if (!WorkFlowSchedulingPolicy.isQueue(name)) {
			name = "4";
		}
		int priority = 4;
		try {
			if (wfc.getWorkFlowDefinition() != null) {
				priority = wfc.getWorkFlowDefinition().getPriority();
			}
		} catch (Exception e) {
			WFGlobals.out.logException("[WorkFlowQueueSender] definition of process " + wfc.getWorkFlowId(), e);
		}
		if (wfc.getBasicStatus() == BaseWFCConstants.BASIC_STATUS_WAITING) {
			WorkFlowThreadPoolManager.WaitPool.execute(new wfTransporter(wfc, priority, System.currentTimeMillis()));
			return;
		}
		WorkFlowThreadPoolManager.getThreadPool(name).execute(new wfTransporter(wfc, priority, System.currentTimeMillis()));
	}

	/**
	 * The ids (text) of the processes waiting on the work queues, not yet started on a worker.
	 */
	public static java.util.Set getQueuedWorkFlowIds() {
		java.util.Set ids = new java.util.HashSet();
		WorkFlowThreadPool[] pools = WorkFlowThreadPoolManager.ThreadPools;
		for (int i = 1; i < pools.length; i++) {
			java.util.Iterator it = pools[i].WorkQueue.DS.peekList().iterator();
			while (it.hasNext()) {
				Object o = it.next();
				if (o instanceof wfTransporter) {
					ids.add(String.valueOf(((wfTransporter) o).getWorkFlowId()));
				}
			}
		}
		return ids;
	}

	/**
	 * Starts the worker threads of every queue of this engine JVM, so that they are up before
	 * the first process comes (the node calls it once its web server is up).
	 */
	public static void doDummy() {
		String[] names = WorkFlowSchedulingPolicy.getQueueNames();
		for (int i = 0; i < names.length; i++) {
			WorkFlowThreadPoolManager.getThreadPool(names[i]).prestart();
		}
	}

	/**
	 * Sets up the queues of a clustered node: each node runs its own processes on its own queues,
	 * which are started here.
	 */
	public static void ConfigureCluster() {
		doDummy();
	}

	/**
	 * The queues a process may be scheduled on, and the reports on them (WFGlobals holds one).
	 */
	public static class WorkFlowSchedulingPolicy {

		public static String[] getQueueNames() {
			int n = WorkFlowThreadPoolManager.ThreadPools.length - 1;
			String[] names = new String[n];
			for (int i = 0; i < n; i++) {
				names[i] = String.valueOf(i + 1);
			}
			return names;
		}

		/**
		 * Whether a waiting process keeps its context in memory (noapp
		 * workflow_queue_cache_contexts, true by default).
		 */
		public static boolean cacheContext(wfTransporter t) {
			return !"false".equalsIgnoreCase(Manager.getProperty("noapp", "workflow_queue_cache_contexts"));
		}

		static boolean isQueue(String name) {
			return name != null && WorkFlowThreadPoolManager.getThreadPool(name) != null;
		}

		/**
		 * The state of the queue of that name and its processes (queue 0: the wait pool), in the
		 * queue watcher's markup (see WorkFlowThreadPool.toString).
		 */
		public String debugQueue(String name) {
			if ("0".equals(name.trim())) {
				WaitThreadPool w = WorkFlowThreadPoolManager.WaitPool;
				return "Wait queue: " + w.getStatusName() + "<{[waiting " + w.getDepth() + "]}\n" + w.waitingRows() + ">\n";
			}
			WorkFlowThreadPool p = WorkFlowThreadPoolManager.getThreadPool(name);
			return p == null ? "No queue " + name + "\n" : p.toString();
		}

		/**
		 * The worker threads of every queue, their states and the processes running, a table a
		 * queue in the queue watcher's markup. The language bean of the page is not needed: the
		 * report has no labels to translate.
		 */
		public String debugThreads(Object langBean) {
			StringBuffer sb = new StringBuffer();
			WorkFlowThreadPool[] pools = WorkFlowThreadPoolManager.ThreadPools;
			for (int i = 1; i < pools.length; i++) {
				sb.append("Queue ").append(i).append(":<");
				ThreadGroup g = pools[i].ThreadPool.workerThreads;
				Thread[] threads = new Thread[g.activeCount() + 8];
				int n = g.enumerate(threads, false);
				for (int j = 0; j < n; j++) {
					sb.append("{[").append(threads[j].getName()).append("][").append(threads[j].getState()).append("]}\n");
				}
				Object[] working = pools[i].WorkingThreads.toArray();
				for (int j = 0; j < working.length; j++) {
					sb.append("{[running][").append(working[j]).append("]}\n");
				}
				sb.append(">\n");
			}
			return sb.toString();
		}

		/** How many contexts of queued processes are kept in memory. */
		public String debugCache() {
			return "Context cache<{[" + wfContextCache.status() + "]}>\n";
		}

		/** The worker threads the queue of that name may keep busy now; 0 for no such queue. */
		public int getAvailableThreads(String name) {
			WorkFlowThreadPool p = WorkFlowThreadPoolManager.getThreadPool(name);
			return p == null ? 0 : p.getAvailableThreads();
		}

		/**
		 * The statistics of every queue as an HTML table whose opening tag is left open after
		 * its FairShareSchedulingPolicy attribute (the queue watcher closes it).
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer("<table border=\"1\" class=\"FairShareSchedulingPolicy\"");
			sb.append("<tr><th>Queue</th><th>Status</th><th>Waiting</th><th>Running</th><th>Run</th>"
					+ "<th>Avg wait (ms)</th><th>Avg run (ms)</th></tr>");
			WorkFlowThreadPool[] pools = WorkFlowThreadPoolManager.ThreadPools;
			for (int i = 1; i < pools.length; i++) {
				long[] st = pools[i].getStatistics();
				sb.append("<tr><td>").append(i).append("</td><td>").append(WorkFlowThreadPool.showStatus(pools[i].Status))
						.append("</td><td>").append(pools[i].getDepth()).append("</td><td>")
						.append(pools[i].WorkingThreads.size()).append("</td><td>").append(st[0]).append("</td><td>")
						.append(st[1]).append("</td><td>").append(st[2]).append("</td></tr>");
			}
			return sb.append("</table>").toString();
		}
	}
}
