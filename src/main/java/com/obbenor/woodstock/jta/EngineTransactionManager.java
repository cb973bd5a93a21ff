/*
 * Runs XA transactions for the engine, with each thread owning at most one live transaction.
 * getInstance gives the single manager; getNewTransaction makes an EngineTransaction and binds it
 * to the calling thread in a ThreadLocal, and the transaction's finish calls ended so that the
 * thread can begin another. Each enlisted resource works in a branch whose Xid carries the
 * transaction's global id and a branch qualifier of its own. A transaction's status and branch
 * lists are changed only under that transaction's monitor.
 */
package com.obbenor.woodstock.jta;

import com.obbenor.woodstock.util.frame.log.LogService;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The engine's transactions: one at a time for each thread, over the resources enlisted in it
 * (the JMS sessions and database connections that take part). Commit ends every resource's
 * branch; with one resource it commits in one phase, with more it asks each to prepare first and
 * rolls all back when one cannot.
 */
public class EngineTransactionManager {

	private static final EngineTransactionManager instance = new EngineTransactionManager();

	/**
	 * Each thread sees only its own entry, which may outlive its transaction until
	 * threadHasTransaction or ended clears it.
	 */
	private final ThreadLocal<EngineTransaction> current = new ThreadLocal<EngineTransaction>();

	public static EngineTransactionManager getInstance() {
		return instance;
	}

	/**
	 * Begins a transaction for the current thread.
	 *
	 * @throws NotSupportedException when the thread has a transaction that has not ended
	 */
	public Transaction getNewTransaction() throws NotSupportedException, SystemException {
		// An ended transaction still in the ThreadLocal does not block a new one, because
		// threadHasTransaction clears it and returns false.
		if (threadHasTransaction())
			throw new NotSupportedException("The thread " + Thread.currentThread().getName() + " already has a transaction");
		EngineTransaction tran = new EngineTransaction(this);
		current.set(tran);
		return tran;
	}

	/**
	 * True when the current thread has a transaction that has not been committed or rolled back.
	 */
	public boolean threadHasTransaction() {
		EngineTransaction tran = current.get();
		if (tran == null)
			return false;
		// Clearing here lets the thread go on after its transaction was ended from another thread,
		// whose ended call could not reach this thread's entry; STATUS_UNKNOWN is not ended, so it
		// keeps the thread bound.
		if (tran.isEnded()) {
			current.remove();
			return false;
		}
		return true;
	}

	/**
	 * Called when a transaction ends: the ending thread forgets it if it is its own.
	 */
	void ended(EngineTransaction tran) {
		// Only the calling thread's entry can be removed; when another thread ends the
		// transaction, the owner's entry stays until its next threadHasTransaction.
		if (current.get() == tran)
			current.remove();
	}

	/**
	 * One transaction; each enlisted resource works in a branch of its own.
	 */
	private static class EngineTransaction implements Transaction {

		private static final int FORMAT_ID = 0x574b5354;
		/**
		 * Each transaction takes the next value, so no two transactions of one run share the first
		 * eight bytes of their global id.
		 */
		private static final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());

		private final EngineTransactionManager manager;
		private final byte[] gtrid;
		/**
		 * resources, xids and states are parallel lists, index i of each describing one branch;
		 * entries are appended and never removed.
		 */
		private final List<XAResource> resources = new ArrayList<XAResource>();
		private final List<Xid> xids = new ArrayList<Xid>();
		/**
		 * Per resource: 0 working, 1 ended, 2 suspended.
		 */
		private final List<Integer> states = new ArrayList<Integer>();
		private final List<Synchronization> synchronizations = new ArrayList<Synchronization>();
		private int status = Status.STATUS_ACTIVE;

		EngineTransaction(EngineTransactionManager manager) {
			this.manager = manager;
			// The global id is 16 bytes: the next sequence value, then System.nanoTime, both as
			// big-endian longs.
			gtrid = ByteBuffer.allocate(16).putLong(sequence.incrementAndGet()).putLong(System.nanoTime()).array();
		}

		synchronized boolean isEnded() {
			return status == Status.STATUS_COMMITTED || status == Status.STATUS_ROLLEDBACK
					|| status == Status.STATUS_NO_TRANSACTION;
		}

		public synchronized int getStatus() {
			return status;
		}

		public synchronized void setRollbackOnly() {
			// Marking twice is allowed; once preparing, committing or ended, the outcome cannot be
			// changed this way.
			if (status == Status.STATUS_ACTIVE || status == Status.STATUS_MARKED_ROLLBACK)
				status = Status.STATUS_MARKED_ROLLBACK;
			else
				throw new IllegalStateException("The transaction is " + statusName(status));
		}

		public synchronized void registerSynchronization(Synchronization sync) throws RollbackException {
			if (status == Status.STATUS_MARKED_ROLLBACK)
				throw new RollbackException("The transaction is marked for rollback");
			if (status != Status.STATUS_ACTIVE)
				throw new IllegalStateException("The transaction is " + statusName(status));
			synchronizations.add(sync);
		}

		/**
		 * Starts the resource's branch, or joins or resumes it when the resource is already
		 * enlisted.
		 */
		public synchronized boolean enlistResource(XAResource res) throws RollbackException, SystemException {
			if (status == Status.STATUS_MARKED_ROLLBACK)
				throw new RollbackException("The transaction is marked for rollback");
			if (status != Status.STATUS_ACTIVE)
				throw new IllegalStateException("The transaction is " + statusName(status));
			// Resources are matched by identity, not equals or isSameRM, so two XAResource objects
			// for one resource manager get separate branches.
			int i = indexOf(res);
			try {
				if (i < 0) {
					// The branch qualifier is the 1-based position as a 4-byte int: the first
					// resource gets bytes 00 00 00 01, the third 00 00 00 03.
					Xid xid = new EngineXid(FORMAT_ID, gtrid, ByteBuffer.allocate(4).putInt(resources.size() + 1).array());
					res.start(xid, XAResource.TMNOFLAGS);
					// Added only after start succeeded, so a failed start leaves the lists
					// unchanged.
					resources.add(res);
					xids.add(xid);
					states.add(Integer.valueOf(0));
				} else if (states.get(i).intValue() != 0) {
					// A suspended branch (2) is resumed and an ended one (1) joined; a branch
					// already working (0) needs no call, and the method still returns true.
					res.start(xids.get(i), states.get(i).intValue() == 2 ? XAResource.TMRESUME : XAResource.TMJOIN);
					states.set(i, Integer.valueOf(0));
				}
				return true;
			} catch (XAException e) {
				throw systemException("Cannot enlist the resource", e);
			}
		}

		/**
		 * Ends the resource's branch: TMSUCCESS, TMSUSPEND, or TMFAIL (which marks the transaction
		 * for rollback).
		 */
		public synchronized boolean delistResource(XAResource res, int flag) throws SystemException {
			if (status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK)
				throw new IllegalStateException("The transaction is " + statusName(status));
			int i = indexOf(res);
			// A resource not enlisted, or whose branch is already ended or suspended, gets no call
			// and false is returned.
			if (i < 0 || states.get(i).intValue() != 0)
				return false;
			try {
				res.end(xids.get(i), flag);
			} catch (XAException e) {
				// A failed end leaves the branch state as it was, but the transaction can then
				// only roll back.
				status = Status.STATUS_MARKED_ROLLBACK;
				throw systemException("Cannot delist the resource", e);
			}
			// TMSUCCESS and TMFAIL both record the branch as ended (1); only TMSUSPEND records it
			// as suspended (2), which enlistResource or endAll later resume.
			states.set(i, Integer.valueOf(flag == XAResource.TMSUSPEND ? 2 : 1));
			if (flag == XAResource.TMFAIL)
				status = Status.STATUS_MARKED_ROLLBACK;
			return true;
		}

		public synchronized void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
				SecurityException, SystemException {
			if (status == Status.STATUS_MARKED_ROLLBACK) {
				rollbackAll();
				throw new RollbackException("The transaction was marked for rollback and has been rolled back");
			}
			if (status != Status.STATUS_ACTIVE)
				throw new IllegalStateException("The transaction is " + statusName(status));
			try {
				// Iterates over a copy because a callback on this thread may register another
				// synchronization, the monitor being reentrant and the status still active; a new
				// one is not called here but does get afterCompletion.
				for (Synchronization s : new ArrayList<Synchronization>(synchronizations))
					s.beforeCompletion();
			} catch (RuntimeException e) {
				rollbackAll();
				throw rollbackException("A synchronization failed before completion; rolled back", e);
			}
			// A beforeCompletion callback may have called setRollbackOnly, so the mark is checked
			// again before any branch is ended.
			if (status == Status.STATUS_MARKED_ROLLBACK) {
				rollbackAll();
				throw new RollbackException("The transaction was marked for rollback and has been rolled back");
			}
			try {
				// Every branch must be ended before prepare or commit; if one cannot be, all are
				// rolled back, including those already ended.
				endAll(XAResource.TMSUCCESS);
			} catch (XAException e) {
				rollbackAll();
				throw rollbackException("A resource could not end its work; rolled back", e);
			}
			// One resource needs no prepare and commits with onePhase true; with zero resources
			// the two-phase path below runs empty loops and the transaction ends committed.
			if (resources.size() == 1) {
				status = Status.STATUS_COMMITTING;
				try {
					resources.get(0).commit(xids.get(0), true);
				} catch (XAException e) {
					// Codes from XA_RBBASE to XA_RBEND say the resource rolled its branch back, so
					// the outcome is known; any other code leaves it unknown.
					if (e.errorCode >= XAException.XA_RBBASE && e.errorCode <= XAException.XA_RBEND) {
						finish(Status.STATUS_ROLLEDBACK);
						throw rollbackException("The resource rolled back", e);
					}
					finish(Status.STATUS_UNKNOWN);
					throw systemException("The one-phase commit failed", e);
				}
				finish(Status.STATUS_COMMITTED);
				return;
			}
			status = Status.STATUS_PREPARING;
			boolean[] readOnly = new boolean[resources.size()];
			for (int i = 0; i < resources.size(); i++) {
				try {
					// A read-only vote means the branch has nothing to commit, so it is skipped in
					// the second phase.
					readOnly[i] = resources.get(i).prepare(xids.get(i)) == XAResource.XA_RDONLY;
				} catch (XAException e) {
					// Branches that already prepared are rolled back too.
					rollbackAll();
					throw rollbackException("A resource could not prepare; rolled back", e);
				}
			}
			status = Status.STATUS_COMMITTING;
			int committed = 0;
			XAException failure = null;
			// Commits go on past a failure, so every prepared branch is tried; with three
			// resources, one read-only and one failing, the message says "1 resources committed".
			for (int i = 0; i < resources.size(); i++) {
				if (readOnly[i])
					continue;
				try {
					resources.get(i).commit(xids.get(i), false);
					committed++;
				} catch (XAException e) {
					LogService.logException("[EngineTransactionManager] commit of a prepared resource failed", e);
					failure = e;
				}
			}
			// Any failed commit ends in STATUS_UNKNOWN with HeuristicMixedException, even when no
			// branch committed.
			if (failure != null) {
				finish(Status.STATUS_UNKNOWN);
				HeuristicMixedException hme = new HeuristicMixedException(committed + " resources committed, at least one failed: " + failure.getMessage());
				hme.initCause(failure);
				throw hme;
			}
			finish(Status.STATUS_COMMITTED);
		}

		public synchronized void rollback() throws IllegalStateException, SystemException {
			if (status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK)
				throw new IllegalStateException("The transaction is " + statusName(status));
			// The transaction has already ended rolled back here; the SystemException only reports
			// the resource that failed.
			XAException failure = rollbackAll();
			if (failure != null)
				throw systemException("A resource failed to roll back", failure);
		}

		/**
		 * Ends and rolls back every branch, going on past failures.
		 *
		 * @return the last failure, or null
		 */
		private XAException rollbackAll() {
			// Also called from commit, so it starts from active as well as marked status.
			status = Status.STATUS_ROLLING_BACK;
			XAException failure = null;
			for (int i = 0; i < resources.size(); i++) {
				try {
					// Working (0) and suspended (2) branches are ended with TMFAIL first; ended
					// ones (1) go straight to rollback.
					if (states.get(i).intValue() != 1) {
						resources.get(i).end(xids.get(i), XAResource.TMFAIL);
						states.set(i, Integer.valueOf(1));
					}
				} catch (XAException e) {
					// the branch may already be rolled back; its rollback below says so
				}
				try {
					resources.get(i).rollback(xids.get(i));
				} catch (XAException e) {
					LogService.logException("[EngineTransactionManager] rollback of a resource failed", e);
					failure = e;
				}
			}
			// Ends rolled back whatever the single rollbacks did; only the last failure is
			// returned.
			finish(Status.STATUS_ROLLEDBACK);
			return failure;
		}

		private void endAll(int flag) throws XAException {
			for (int i = 0; i < resources.size(); i++) {
				if (states.get(i).intValue() == 1)
					continue;
				// A suspended branch is resumed first so that it can be ended with the flag.
				if (states.get(i).intValue() == 2)
					resources.get(i).start(xids.get(i), XAResource.TMRESUME);
				resources.get(i).end(xids.get(i), flag);
				states.set(i, Integer.valueOf(1));
			}
		}

		/**
		 * Sets the final status, tells the synchronizations and lets the thread go.
		 */
		private void finish(int endStatus) {
			status = endStatus;
			// A failing afterCompletion is logged, so the remaining synchronizations are still
			// told and the thread still released.
			for (Synchronization s : new ArrayList<Synchronization>(synchronizations)) {
				try {
					s.afterCompletion(endStatus);
				} catch (RuntimeException e) {
					LogService.logException("[EngineTransactionManager] a synchronization failed after completion", e);
				}
			}
			manager.ended(this);
		}

		private int indexOf(XAResource res) {
			for (int i = 0; i < resources.size(); i++)
				if (resources.get(i) == res)
					return i;
			return -1;
		}

		private static SystemException systemException(String msg, XAException e) {
			SystemException se = new SystemException(msg + ": " + e.getMessage() + " (XA code " + e.errorCode + ")");
			se.initCause(e);
			return se;
		}

		private static RollbackException rollbackException(String msg, Exception e) {
			RollbackException re = new RollbackException(msg + ": " + e.getMessage());
			re.initCause(e);
			return re;
		}

		/**
		 * STATUS_UNKNOWN, which a failed commit leaves, falls to the default text.
		 */
		private static String statusName(int status) {
			switch (status) {
			case Status.STATUS_ACTIVE: return "active";
			case Status.STATUS_MARKED_ROLLBACK: return "marked for rollback";
			case Status.STATUS_PREPARING: return "preparing";
			case Status.STATUS_PREPARED: return "prepared";
			case Status.STATUS_COMMITTING: return "committing";
			case Status.STATUS_COMMITTED: return "committed";
			case Status.STATUS_ROLLING_BACK: return "rolling back";
			case Status.STATUS_ROLLEDBACK: return "rolled back";
			case Status.STATUS_NO_TRANSACTION: return "no transaction";
			default: return "in an unknown state";
			}
		}

		public String toString() {
			// Reads the status through the synchronized getStatus.
			return "EngineTransaction[" + toHex(gtrid) + ", " + statusName(getStatus()) + ", " + resources.size() + " resources]";
		}
	}

	/**
	 * The id of one branch of a transaction.
	 */
	private static class EngineXid implements Xid {

		/**
		 * Both arrays are cloned in the constructor and getters, so an id cannot be changed after
		 * it is made or handed to a resource.
		 */
		private final int formatId;
		private final byte[] gtrid;
		private final byte[] bqual;

		EngineXid(int formatId, byte[] gtrid, byte[] bqual) {
			this.formatId = formatId;
			this.gtrid = gtrid.clone();
			this.bqual = bqual.clone();
		}

		public int getFormatId() {
			return formatId;
		}

		public byte[] getGlobalTransactionId() {
			return gtrid.clone();
		}

		public byte[] getBranchQualifier() {
			return bqual.clone();
		}

		/**
		 * Compares by content with any Xid implementation, so an id a resource hands back matches
		 * the one it was given.
		 */
		public boolean equals(Object o) {
			if (!(o instanceof Xid))
				return false;
			Xid x = (Xid) o;
			return x.getFormatId() == formatId && Arrays.equals(x.getGlobalTransactionId(), gtrid)
					&& Arrays.equals(x.getBranchQualifier(), bqual);
		}

		/**
		 * formatId is left out; ids that are equal have equal arrays, so they still hash alike.
		 */
		public int hashCode() {
			return Arrays.hashCode(gtrid) * 31 + Arrays.hashCode(bqual);
		}

		public String toString() {
			return toHex(gtrid) + ":" + toHex(bqual);
		}
	}

	private static String toHex(byte[] b) {
		StringBuffer sb = new StringBuffer(b.length * 2);
		// Each byte becomes two lowercase hex digits; & 0xf drops the sign bits that >> carries
		// in, so byte -1 gives "ff".
		for (int i = 0; i < b.length; i++)
			sb.append(Character.forDigit((b[i] >> 4) & 0xf, 16)).append(Character.forDigit(b[i] & 0xf, 16));
		return sb.toString();
	}
}
