/*
 * Runs as the service wizard's commit thread. It saves the editor's SII on one JDBC connection
 * with auto-commit off, commits on success and rolls back on any exception. Whatever the outcome,
 * it then restores auto-commit, frees the connection and unlocks the editor.
 */
package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.woodstock.services.SII;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.CommitThread;
import com.obbenor.woodstock.ui.ServiceEditor;
import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;

/**
 * Finishes the service configuration wizard: stores the instance its ServiceEditor holds
 * (SERVICE_INSTANCE, a new parameter version in SERVICE_INST_PARMS) in one transaction and
 * releases the editor's lock.
 */
public class SaveService extends CommitThread {

	public SaveService(Wizard wiz) {
		super(wiz);
	}

	public void run() {
		this.running = true;
		if (BaseUIGlobals.out.debug)
			BaseUIGlobals.out.logDebug("[SaveService] START");
		ServiceEditor editor = (ServiceEditor) this.wiz.editObj();
		SII sii = editor.serviceInstance();
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			// Manual commit lets the rollback below undo a save that stopped partway.
			conn.setAutoCommit(false);
			sii.save(conn);
			conn.commit();
			setStatus(SUCCEEDED);
		} catch (Exception e) {
			BaseUIGlobals.out.logException("[SaveService] saving service " + sii.getName() + " failed", e);
			try {
				if (conn != null)
					conn.rollback();
			} catch (Exception re) {
				BaseUIGlobals.out.logException("[SaveService] rollback", re);
			}
			setError(e.getMessage());
			setStatus(FAILED);
		} finally {
			if (conn != null) {
				try {
					// Reset before freeConnection, so that a later user of the connection does not
					// inherit manual-commit mode.
					conn.setAutoCommit(true);
				} catch (Exception ae) {
					BaseUIGlobals.out.logException("[SaveService] auto-commit", ae);
				}
				JDBCService.freeConnection(conn);
			}
			// In finally, so the editor's lock is released on success and on failure alike.
			editor.unlock();
		}
		this.running = false;
		if (BaseUIGlobals.out.debug)
			BaseUIGlobals.out.logDebug("[SaveService] END");
	}
}
