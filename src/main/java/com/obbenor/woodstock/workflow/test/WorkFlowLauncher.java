package com.obbenor.woodstock.workflow.test;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.InitialWorkFlowContextException;
import com.obbenor.woodstock.workflow.WorkFlowContextCookie;
import com.obbenor.woodstock.workflow.WorkFlowMonitor;

import java.sql.Connection;

/**
 * Starts a business process from an initial context and waits for it to end.
 */
public class WorkFlowLauncher {
	/** State of a finished process (as WorkFlowMonitor reports it). */
	public static final int STATE_COMPLETE = 1;

	private InitialWorkFlowContext m_Iwfc = null;
	private String m_ssWfdName = null;
	private boolean m_bVerbose = false;
	private int m_iWaitTimes = 60;
	private int m_iSleepTime = 1000;

	public WorkFlowLauncher() {
	}

	public void setIwfc(InitialWorkFlowContext iwfc) {
		m_Iwfc = iwfc;
	}

	public InitialWorkFlowContext getIwfc() {
		return m_Iwfc;
	}

	/** Whether progress is printed. */
	public void setVerboseByInput(boolean b) {
		m_bVerbose = b;
	}

	/** The business process to start. */
	public void setWfdName(String name) {
		m_ssWfdName = name;
	}

	/** How many times waitForWF looks at the state before giving up. */
	public void setWaitTimes(int i) {
		m_iWaitTimes = i;
	}

	/** Milliseconds between two looks at the state. */
	public void setSleepTime(int i) {
		m_iSleepTime = i;
	}

	/**
	 * Starts the process from the initial context.
	 *
	 * @return the workflow id
	 */
	public Long start() throws InitialWorkFlowContextException {
		m_Iwfc.setWorkFlowName(m_ssWfdName);
		WorkFlowContextCookie cookie = m_Iwfc.start();
		if (m_bVerbose) {
			System.out.println("WorkFlowLauncher: started " + m_ssWfdName + ": " + cookie);
		}
		return Long.valueOf(cookie.getWorkFlowId());
	}

	/**
	 * Waits while the process runs (states 0 and 8), at most the wait times set.
	 *
	 * @return the last state seen: 1 when the process completed
	 */
	public int waitForWF(Long wfId) throws Exception {
		WorkFlowMonitor wfm = new WorkFlowMonitor();
		int state = -1;
		for (int i = 0; i < m_iWaitTimes; i++) {
			Connection conn = JDBCService.getConnection();
			try {
				state = wfm.getState(String.valueOf(wfId), conn);
			} finally {
				JDBCService.freeConnection(conn);
			}
			if (m_bVerbose) {
				System.out.println("WorkFlowLauncher: workflow " + wfId + " state " + state);
			}
			if (state != WorkFlowMonitor.STATE_ACTIVE && state != WorkFlowMonitor.STATE_WAITING) {
				return state;
			}
			Thread.sleep(m_iSleepTime);
		}
		return state;
	}
}
