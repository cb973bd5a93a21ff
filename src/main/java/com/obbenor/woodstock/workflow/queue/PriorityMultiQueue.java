package com.obbenor.woodstock.workflow.queue;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Queued processes by priority (1 first); within a priority, first in first out.
 */
public class PriorityMultiQueue {

	/** The entries; the rescheduling thread sweeps it. */
	public final Store DS = new Store();

	public void put(Object o) {
		DS.add(o);
	}

	/**
	 * The first entry, waiting up to timeout ms for one; null when none came.
	 */
	public Object poll(long timeout) throws InterruptedException {
		return DS.take(timeout);
	}

	public String toString() {
		return DS.toString();
	}

	/**
	 * The entries of a PriorityMultiQueue.
	 */
	public static class Store {

		private final LinkedList list = new LinkedList();

		private static int priority(Object o) {
			return o instanceof wfTransporter ? ((wfTransporter) o).getPriority() : Integer.MAX_VALUE;
		}

		synchronized void add(Object o) {
			int p = priority(o);
			int i = list.size();
			while (i > 0 && priority(list.get(i - 1)) > p) {
				i--;
			}
			list.add(i, o);
			notifyAll();
		}

		synchronized Object take(long timeout) throws InterruptedException {
			long end = System.currentTimeMillis() + timeout;
			while (list.isEmpty()) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				wait(left);
			}
			return list.removeFirst();
		}

		/**
		 * Takes out the transporters due at now.
		 */
		synchronized ArrayList takeDue(long now) {
			ArrayList due = new ArrayList();
			for (java.util.Iterator it = list.iterator(); it.hasNext();) {
				Object o = it.next();
				if (o instanceof wfTransporter && ((wfTransporter) o).getDueTime() <= now) {
					due.add(o);
					it.remove();
				}
			}
			return due;
		}

		/**
		 * Moves the process's transporter to the head, so that it is taken off next; false when
		 * none of it waits here.
		 */
		synchronized boolean expedite(long workflowId) {
			for (java.util.Iterator it = list.iterator(); it.hasNext();) {
				Object o = it.next();
				if (o instanceof wfTransporter && ((wfTransporter) o).getWorkFlowId() == workflowId) {
					it.remove();
					list.addFirst(o);
					notifyAll();
					return true;
				}
			}
			return false;
		}

		/**
		 * A copy of the entries, in queue order.
		 */
		public synchronized ArrayList<Object> peekList() {
			return new ArrayList<Object>(list);
		}

		public synchronized String toString() {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				sb.append(' ').append(list.get(i)).append('\n');
			}
			return sb.toString();
		}
	}
}
