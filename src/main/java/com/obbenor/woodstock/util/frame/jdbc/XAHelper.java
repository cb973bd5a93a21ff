package com.obbenor.woodstock.util.frame.jdbc;

import com.obbenor.woodstock.util.frame.log.LogService;

import javax.transaction.Status;
import javax.transaction.Transaction;

/**
 * Ends what an engine transaction still holds once its work is over.
 */
public class XAHelper {

	private XAHelper() {
	}

	/**
	 * Rolls back a transaction that was neither committed nor rolled back, so that its resources
	 * (the enlisted sessions and connections) are let go and its thread may begin a new one.
	 */
	public static void freeNoAppConnections(Transaction tran) {
		try {
			int status = tran.getStatus();
			if (status == Status.STATUS_ACTIVE || status == Status.STATUS_MARKED_ROLLBACK) {
				tran.rollback();
			}
		} catch (Exception e) {
			LogService.logException("[XAHelper] freeing the transaction failed", e);
		}
	}
}
