/*
 * Lets a transaction manager drive a WFJMSWorker's transacted session. Commit and rollback go to
 * the worker, and prepare votes for rollback when the worker reports that it should fail. The
 * start, end, forget and timeout calls do nothing, and recover reports no branches.
 */
package com.obbenor.woodstock.workflow.jmsqueue;

import com.obbenor.woodstock.workflow.WFGlobals;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Takes the transacted JMS session of a WFJMSWorker into an engine transaction: committing the
 * transaction commits the session, rolling it back rolls the session back, and a worker whose
 * connection closed while enlisted refuses to prepare.
 */
public class XAJMSResourceWrapper implements XAResource {

	private final WFJMSWorker worker;

	public XAJMSResourceWrapper(WFJMSWorker worker) {
		this.worker = worker;
	}

	public void start(Xid xid, int flags) throws XAException {
	}

	public void end(Xid xid, int flags) throws XAException {
	}

	public int prepare(Xid xid) throws XAException {
		if (worker.prepareShouldFail()) {
			throw new XAException(XAException.XA_RBROLLBACK);
		}
		return XA_OK;
	}

	public void commit(Xid xid, boolean onePhase) throws XAException {
		// A one-phase commit skips prepare, so the prepare check is repeated here.
		if (onePhase && worker.prepareShouldFail()) {
			throw new XAException(XAException.XA_RBROLLBACK);
		}
		try {
			worker.onCommit();
		} catch (Exception e) {
			WFGlobals.out.logException("XAJMSResourceWrapper: commit of the JMS session failed", e);
			// A failed session commit is logged and raised as XAER_RMERR with the original cause
			// attached.
			XAException xe = new XAException(XAException.XAER_RMERR);
			xe.initCause(e);
			throw xe;
		}
	}

	public void rollback(Xid xid) throws XAException {
		try {
			worker.onRollback();
		} catch (Exception e) {
			WFGlobals.out.logException("XAJMSResourceWrapper: rollback of the JMS session failed", e);
			XAException xe = new XAException(XAException.XAER_RMERR);
			xe.initCause(e);
			throw xe;
		}
	}

	public void forget(Xid xid) throws XAException {
	}

	public Xid[] recover(int flag) throws XAException {
		return new Xid[0];
	}

	public boolean isSameRM(XAResource other) throws XAException {
		// Compares identity only, so two wrappers around the same worker count as different
		// resources.
		return other == this;
	}

	public int getTransactionTimeout() throws XAException {
		return 0;
	}

	public boolean setTransactionTimeout(int seconds) throws XAException {
		return false;
	}
}
