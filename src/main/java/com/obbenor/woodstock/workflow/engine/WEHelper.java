package com.obbenor.woodstock.workflow.engine;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.SimplePerfLogger;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.BaseWFCConstants;
import com.obbenor.woodstock.workflow.Document;
import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.InvalidWorkFlowDefException;
import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowDef;
import com.obbenor.woodstock.workflow.WorkFlowMonitor;
import com.obbenor.woodstock.workflow.WorkFlowException;
import com.obbenor.woodstock.workflow.WorkFlowNotFoundException;
import com.obbenor.woodstock.workflow.activity.ActivityInfo;
import com.obbenor.woodstock.workflow.queue.WorkFlowQueueSender;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The embedded engine: makes the first context of a process from its initial context and runs
 * the steps of the compiled definition one after the other in the calling thread, storing
 * every step (WORKFLOW_CONTEXT) and the documents. The next step follows from the status a step
 * ends with: a failing step goes to the fault handler of its activity, or ends the process.
 */
public class WEHelper {

	/** The JMS property that marks a message as an asynchronous start. */
	public static final String ASYNC_START = "ASYNC_START";

	/** The name of the engine threads of this JVM. */
	private static final ThreadLocal threadInfo = new ThreadLocal();

	/** The processes whose steps threads of this JVM run now: id -> number of such threads. */
	private static final java.util.Map RUNNING = new java.util.HashMap();

	/**
	 * The ids (text) of the processes whose steps threads of this JVM run now.
	 */
	public static java.util.Set getRunningWorkFlowIds() {
		synchronized (RUNNING) {
			return new java.util.HashSet(RUNNING.keySet());
		}
	}

	private static void running(String id, int d) {
		synchronized (RUNNING) {
			Integer n = (Integer) RUNNING.get(id);
			int m = (n == null ? 0 : n.intValue()) + d;
			if (m <= 0) {
				RUNNING.remove(id);
			} else {
				RUNNING.put(id, Integer.valueOf(m));
			}
		}
	}

	/**
	 * Whether a process may be started from a running one's thread here: unless the property
	 * set "workflows" has allowBootstrapBP=false.
	 */
	public static boolean isBootstrapBPAllowed() {
		String v = Manager.getProperty("workflows", "allowBootstrapBP", true);
		return v == null || !"false".equalsIgnoreCase(v);
	}

	/**
	 * The engine name of the calling thread (e.g. "EmbeddedEngine" while it runs steps), null
	 * when it is no engine thread.
	 */
	public static String getThreadInfo(boolean full) {
		return (String) threadInfo.get();
	}

	/**
	 * Starts the process of the initial context and runs it to its end; returns the context of
	 * its last step. The initial data is stored first, as step 0, for a restart.
	 */
	public WorkFlowContext iwfcRun(InitialWorkFlowContext iwfc) throws Exception {
		WorkFlowContext wfc = newProcess(iwfc);
		store(wfc);
		wfc.newWfcId();
		return runSteps(wfc);
	}

	/**
	 * The first context of a new process: its definition, a new workflow id, the documents and
	 * content of the initial context.
	 */
	public WorkFlowContext newProcess(InitialWorkFlowContext iwfc) throws Exception {
		WorkFlowDef wfd;
		if (iwfc.getWorkFlowDefId() > 0) {
			wfd = new WorkFlowDef(iwfc.getWorkFlowDefId(), iwfc.getWorkFlowDefVersion());
		} else {
			wfd = WorkFlowDef.get(iwfc.getWorkFlowName());
			if (wfd == null) {
				throw new WorkFlowNotFoundException("No process definition named " + iwfc.getWorkFlowName());
			}
		}
		if (wfd.getStartIndex() == -1) {
			throw new InvalidWorkFlowDefException("Process definition " + wfd.getName() + " has no steps");
		}
		WorkFlowContext wfc = new WorkFlowContext();
		wfc.setWorkFlowDefinitionId(wfd.getWorkFlowDefinitionID(), true);
		wfc.setWFDVersion(wfd.getVersion());
		wfc.setWFDName(wfd.getName());
		wfc.setWorkFlowId(nextWorkFlowId());
		wfc.setParentWFId(iwfc.getParentWFId());
		wfc.setUserToken(iwfc.getUserToken());
		wfc.setPersistLevel(wfd.getPersistenceLevel());
		wfc.setStartTime(System.currentTimeMillis());
		Iterator keys = iwfc.documentKeySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Document doc = iwfc.getDocument(key);
			if (key.equals(iwfc.getPrimaryDocumentkey())) {
				wfc.putPrimaryDocument(doc);
			} else {
				wfc.putDocument(key, doc);
			}
		}
		Vector contentKeys = iwfc.getContentKeys();
		if (contentKeys != null) {
			for (int i = 0; i < contentKeys.size(); i++) {
				String key = (String) contentKeys.get(i);
				wfc.setWFContent(key, iwfc.getContentElement(key));
			}
		}
		wfc.setNextActivityInfoId(wfd.getStartIndex());
		return wfc;
	}

	/**
	 * Runs the steps from the context's next step to the end of the process; a process that
	 * waits goes on from the wait pool.
	 */
	public WorkFlowContext runSteps(WorkFlowContext wfc) throws Exception {
		wfc = runSteps(wfc, 0);
		if (wfc.getBasicStatus() == BaseWFCConstants.BASIC_STATUS_WAITING && wfc.getNextActivityInfoId() != -1) {
			WorkFlowQueueSender.send(wfc);
		}
		return wfc;
	}

	/**
	 * Runs at most maxSteps steps (0: all) from the context's next step; the context's next
	 * step is -1 once the process has ended. A step that waits ends the run; its next step is
	 * the one after success.
	 */
	public WorkFlowContext runSteps(WorkFlowContext wfc, int maxSteps) throws Exception {
		int done = 0;
		WorkFlowDef wfd = wfc.getWorkFlowDefinition();
		IComponentExecutor executor = wfc.getCompExecutor();
		String before = (String) threadInfo.get();
		threadInfo.set("EmbeddedEngine");
		String runningId = String.valueOf(wfc.getWorkFlowId());
		running(runningId, 1);
		WorkFlowMonitor monitor = new WorkFlowMonitor();
		int entry = monitor.getState(runningId, null);
		// a stop or terminate marks the process's last step; a mark on the step this run starts from is an earlier one
		int markedFrom = wfc.getStepId() + (entry == WorkFlowMonitor.STATE_INTERRUPTED_MAN || entry == WorkFlowMonitor.STATE_TERMINATED ? 1 : 0);
		try {
			int index = wfc.getNextActivityInfoId();
			while (index != -1) {
				ActivityInfo ai = wfd.getActivity(index);
				if (ai == null) {
					throw new InvalidWorkFlowDefException("Process " + wfd.getName() + " has no step " + index);
				}
				wfc.activityInfo = ai;
				wfc.setActivityInfoId(index);
				wfc.incrementStepId();
				wfc.resetBasicStatus();
				wfc.setAdvancedStatus("");
				wfc.setStartTime(System.currentTimeMillis());
				String value = "";
				String perfInfo = wfd.getName() + " step " + index;
				SimplePerfLogger.startLogging(perfInfo, SimplePerfLogger.ENGINE);
				try {
					switch (ai.getKind()) {
					case ActivityInfo.KIND_OPERATION:
						wfc.setServiceName(ai.getServiceName());
						wfc = executor.execute(wfc);
						break;
					case ActivityInfo.KIND_ASSIGN:
						wfc.setServiceName("AssignService");
						runAssign(wfc, ai);
						break;
					case ActivityInfo.KIND_DECISION:
						wfc.setServiceName(ActivityInfo.DECISION_ENGINE);
						value = decide(wfc, ai);
						break;
					default:
						wfc.setServiceName("RepeatService");
						wfc.setBasicStatusSuccess();
					}
				} finally {
					SimplePerfLogger.stopLogging(perfInfo, SimplePerfLogger.ENGINE);
				}
				wfc.setEndTime(System.currentTimeMillis());
				boolean waiting = wfc.getBasicStatus() == BaseWFCConstants.BASIC_STATUS_WAITING;
				int status = wfc.getBasicStatus() == BaseWFCConstants.BASIC_STATUS_SUCCESS || wfc.getBasicStatus() == BaseWFCConstants.BASIC_STATUS_WARNING ? wfc.getBasicStatus() : waiting ? 0 : 1;
				int next = ai.getNextByStatus(status, value);
				// a stop or terminate asked for while this run went on takes effect after this step
				String mark = next == -1 ? null : monitor.getMarkSince(runningId, markedFrom);
				if (mark != null) {
					wfc.setAdvancedStatus(mark);
					next = WorkFlowMonitor.TERMINATED_MARK.equals(mark) ? -1 : next;
				}
				wfc.setNextActivityInfoId(next);
				wfc.updateExecutionStatus();
				store(wfc);
				if (status == 1 && next == -1) {
					WFGlobals.out.logError("Process " + wfc.getWFDName() + " (" + wfc.getWorkFlowId() + ") stopped at step "
							+ wfc.getStepId() + " (" + wfc.getServiceName() + "): " + wfc.getAdvancedStatus());
				}
				index = mark != null ? -1 : next;
				if (index != -1) {
					wfc.newWfcId();
				}
				if (waiting || maxSteps > 0 && ++done >= maxSteps) {
					break;
				}
			}
			return wfc;
		} finally {
			running(runningId, -1);
			threadInfo.set(before);
		}
	}

	private static void runAssign(WorkFlowContext wfc, ActivityInfo ai) {
		try {
			List assigns = ai.getOutputAssigns();
			for (int i = 0; i < assigns.size(); i++) {
				wfc.assign((String[]) assigns.get(i));
			}
			wfc.setBasicStatusSuccess();
		} catch (WorkFlowException e) {
			wfc.setBasicStatusError();
			wfc.setAdvancedStatus(e.getMessage());
		}
	}

	/**
	 * The number of the first case whose rule holds (or fails, for a negative case); "" when
	 * none does.
	 */
	private static String decide(WorkFlowContext wfc, ActivityInfo ai) {
		try {
			List cases = ai.getCases();
			for (int i = 0; i < cases.size(); i++) {
				Object[] c = (Object[]) cases.get(i);
				boolean holds = wfc.evaluateCondition((String) c[0]);
				if (holds != "true".equals(c[1])) {
					wfc.setBasicStatusSuccess();
					return String.valueOf(i);
				}
			}
			wfc.setBasicStatusSuccess();
		} catch (WorkFlowException e) {
			wfc.setBasicStatusError();
			wfc.setAdvancedStatus(e.getMessage());
		}
		return "";
	}

	/**
	 * Stores the step in one transaction.
	 */
	public static void store(WorkFlowContext wfc) throws SQLException {
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			conn.setAutoCommit(false);
			wfc.persist(conn);
			conn.commit();
		} catch (SQLException e) {
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		} finally {
			if (conn != null) {
				conn.setAutoCommit(true);
			}
			JDBCService.freeConnection(conn);
		}
	}

	/**
	 * A new workflow id from WF_UNIQUEID.
	 */
	public static long nextWorkFlowId() throws SQLException {
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wf_uniqueid_next"), PreparedStatement.RETURN_GENERATED_KEYS);
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			rs.next();
			long id = rs.getLong(1);
			rs.close();
			ps.close();
			return id;
		} finally {
			JDBCService.freeConnection(conn);
		}
	}
}
