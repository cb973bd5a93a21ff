package com.obbenor.woodstock.workflow.queue;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.engine.WEHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands process contexts to the engine's queues: each queue (named "1" to the noapp property
 * workflow_queue_count, 9 by default) runs the remaining steps of the contexts sent to it on
 * worker threads of its own (noapp workflow_queue_threads each, 2 by default).
 */
public class WorkFlowQueueSender {

	private static final Map QUEUES = new HashMap();

	private WorkFlowQueueSender() {
	}

	/**
	 * Runs the remaining steps of wfc on its queue (its queue name, else queue 4).
	 */
	public static void send(final WorkFlowContext wfc) {
		String name = wfc.getQueueName();
		if (!WorkFlowSchedulingPolicy.isQueue(name)) {
			name = "4";
		}
		queue(name).execute(new Runnable() {
			public void run() {
				try {
					new WEHelper().runSteps(wfc);
				} catch (Exception e) {
					WFGlobals.out.logException("[WorkFlowQueueSender] process " + wfc.getWorkFlowId() + " failed", e);
				}
			}
		});
	}

	/**
	 * Starts every queue of this engine JVM, so that they are up before the first process comes
	 * (the node calls it once its web server is up).
	 */
	public static void doDummy() {
		String[] names = WorkFlowSchedulingPolicy.getQueueNames();
		for (int i = 0; i < names.length; i++) {
			((java.util.concurrent.ThreadPoolExecutor) queue(names[i])).prestartAllCoreThreads();
		}
	}

	/**
	 * Sets up the queues of a clustered node: each node runs its own processes on its own queues,
	 * which are started here.
	 */
	public static void ConfigureCluster() {
		doDummy();
	}

	private static synchronized ExecutorService queue(final String name) {
		ExecutorService q = (ExecutorService) QUEUES.get(name);
		if (q == null) {
			q = Executors.newFixedThreadPool(intProperty("workflow_queue_threads", 2), r -> {
				Thread t = new Thread(r, "WorkFlowQueue:" + name);
				t.setDaemon(true);
				return t;
			});
			QUEUES.put(name, q);
		}
		return q;
	}

	private static int intProperty(String key, int dflt) {
		String v = Manager.getProperty("noapp", key);
		return v == null || v.trim().length() == 0 ? dflt : Integer.parseInt(v.trim());
	}

	/**
	 * The queues a process may be scheduled on.
	 */
	public static class WorkFlowSchedulingPolicy {

		public static String[] getQueueNames() {
			int n = intProperty("workflow_queue_count", 9);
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
			String[] names = getQueueNames();
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(name)) {
					return true;
				}
			}
			return false;
		}
	}
}
